package jalvebex.core;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 设备标识. setDevice给出设备信息(device_id, device_mac等), 之后可取设备id和ds
 */
public class KSDevice {
    private final Map<String, String> device = new TreeMap<>();
    private String packageName;

    public void setDevice(Context context, Map<String, String> deviceInfo) {
        packageName = context.getPackageName();
        device.clear();
        device.putAll(deviceInfo);
    }

    /**
     * MD5 (hex) of the app package and the device entries in key order, so the same device info
     * always gives the same id.
     */
    public String getDeviceId() throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder(String.valueOf(packageName));
        for (Map.Entry<String, String> e : device.entrySet()) {
            sb.append('\n').append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    /**
     * A new token for this device on each call; callers keep the first one they get.
     */
    public String getDS() throws NoSuchAlgorithmException {
        return md5(getDeviceId() + ":" + UUID.randomUUID());
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
