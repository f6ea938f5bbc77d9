/*
 * Asks a bound KSTellService for the fs string of an id and passes the answer to a callback.
 * checkDevice binds with the application context. When the service connects, it writes an
 * interface token and the id into a parcel, sends transaction 1 and reads one string from the
 * reply. It then unbinds in the same callback. The callback is skipped when the call throws or the
 * reply string is null.
 */
package com.jalvebex.miroro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.jalvebex.miroro.service.KSTellService;
import com.miroro.zues.utils.LogUtils;

/**
 * 通过KSTellService取得设备的fs串
 */
public class MiroroHelper {
    private static final String TAG = "MiroroHelper";
    /**
     * Interface token that marks each request parcel before the id is written.
     */
    private static final String DESCRIPTOR = "com.android.internal.emulator.EmulatorCheck";

    public interface FsCallback {
        void fsgot(String fs);
    }

    /**
     * Binds KSTellService, asks it for the fs of id (EmulatorCheck.getProperty, transaction 1)
     * and unbinds. The callback runs on the main thread once the service has answered.
     */
    public static void checkDevice(Context context, String id, FsCallback callback) {
        // The application context is used so the binding, and the later unbind, do not depend on
        // the caller's own lifetime.
        Context app = context.getApplicationContext();
        app.bindService(new Intent(app, KSTellService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                String fs = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply, so it lands in the
                    // catch below and fs stays null.
                    reply.readException();
                    fs = reply.readString();
                } catch (Exception e) {
                    LogUtils.error(TAG, "getProperty", e);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                // Unbinds after the first answer, so every checkDevice call makes a binding of its
                // own.
                app.unbindService(this);
                if (fs != null) {
                    callback.fsgot(fs);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
