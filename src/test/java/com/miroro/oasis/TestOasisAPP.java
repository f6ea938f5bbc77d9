package com.miroro.oasis;

import java.io.File;

/**
 * OasisAPP as a device starts it: a device gives every app a native library folder, which Fresco's SoLoader
 * reads in OasisAPP.onCreate; Robolectric gives none, so this points it at an empty temp folder first.
 */
public class TestOasisAPP extends OasisAPP {

    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "oasis-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
