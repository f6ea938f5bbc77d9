package com.miroro.oasis;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.jalrirel.vplayer.UnityBridge;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * OasisAPP as a device starts it: a device gives every app a native library folder, which Fresco's SoLoader
 * reads in OasisAPP.onCreate; Robolectric gives none, so this points it at an empty temp folder first.
 * A device also binds the download service that FileDownloader asks for; here its binder is handed over.
 * The app's servers are the stand-in on loopback, started first so that the hosts the app reads at start point
 * at it; crash reports go to a loopback port where nothing listens. Screens that a test opens directly come
 * after a splash that has run: the engine's folders are set as SplashActivity sets them (UnityBridge.Init), so
 * that no file path starts with a null folder. A device's media player plays any file the app hands it; Robolectric's
 * asks for each file's info, so every file is given one.
 */
public class TestOasisAPP extends OasisAPP {

    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "oasis-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        try {
            backend.Backend.startForApp();
        } catch (IOException e) {
            throw new IllegalStateException("the servers' stand-in did not start", e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        super.onCreate();
        UnityBridge.Init(this, null);
        for (Class<? extends Service> c : new Class[]{FileDownloadService.SharedMainProcessService.class,
                FileDownloadService.SeparateProcessService.class}) {
            Intent intent = new Intent(this, c);
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, c),
                    Robolectric.buildService(c, intent).create().get().onBind(intent));
        }
    }
}
