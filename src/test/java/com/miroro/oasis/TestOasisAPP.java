package com.miroro.oasis;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * OasisAPP as a device starts it: a device gives every app a native library folder, which Fresco's SoLoader
 * reads in OasisAPP.onCreate; Robolectric gives none, so this points it at an empty temp folder first.
 * A device also binds the download service that FileDownloader asks for; here its binder is handed over.
 */
public class TestOasisAPP extends OasisAPP {

    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "oasis-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
        for (Class<? extends Service> c : new Class[]{FileDownloadService.SharedMainProcessService.class,
                FileDownloadService.SeparateProcessService.class}) {
            Intent intent = new Intent(this, c);
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, c),
                    Robolectric.buildService(c, intent).create().get().onBind(intent));
        }
    }
}
