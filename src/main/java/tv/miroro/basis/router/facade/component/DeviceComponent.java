package tv.miroro.basis.router.facade.component;

import java.util.Map;

/**
 * Facts about this device and install: channel (apk source), version, ids, memory.
 */
public interface DeviceComponent extends BaseComponent {
    String getApkSource();

    String getVersionName();

    String getIMEI();

    String getDeviceRam();

    String getDeviceDS();

    String getDeviceFS();

    Map<String, String> getDeviceExtra();
}
