/*
 * Bound service whose binder answers property queries through Tell and can shut down its own
 * process. getProperty calls Tell.getFS and retries while Tell.getInfo(result, 2) is true.
 * checkEmulator stops the service and exits the process 500 ms later.
 */
package com.jalvebex.miroro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.emulator.EmulatorCheck;
import com.jalvebex.miroro.Tell;

/**
 * 公开的emulatorCheck接口.
 */
public class KSTellService extends Service {
    Handler handler = new Handler();
    private final int retryLimit=5;

    @Override
    public IBinder onBind(Intent intent) {
        return new EmulatorCheck.EmulatorCheckStub() {
            @Override
            public String getProperty(String str) throws RemoteException {
                int count = 0;
                String fs = Tell.getFS(KSTellService.this,str);
                // count only advances when getInfo is true. count++ < 5 allows at most five
                // retries, so getFS is called at most six times.
                while (Tell.getInfo(fs, 2)
                        && count++ < retryLimit) {
                    fs = Tell.getFS(KSTellService.this,str);
                }
                return fs;
            }

            @Override
            public void checkEmulator() throws RemoteException {
                stopSelf();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 500);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStart(intent, startId);
        // The system does not recreate the service if it is killed.
        return START_NOT_STICKY;
    }

    public KSTellService() {
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
