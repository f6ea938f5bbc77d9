package tv.miroro.basis.http;

/**
 * Hosts of the backend. Each comes from a Java system property when set, so runs and tests can
 * point them at this machine (e.g. -Doasis.host.api=http://127.0.0.1:8080/); otherwise the
 * default below. HTTP hosts end with '/', since callers append paths like "api/...".
 */
public class HttpConfig {

    /** Main API host (property oasis.host.api). */
    public static String getApiHost() {
        return System.getProperty("oasis.host.api", "https://api.oasis.example/");
    }

    /** Chat API host (property oasis.host.chat). */
    public static String getChatHost() {
        return System.getProperty("oasis.host.chat", "https://chat.oasis.example/");
    }

    /** Voice room (mic) API host (property oasis.host.mic). */
    public static String getMicHost() {
        return System.getProperty("oasis.host.mic", "https://mic.oasis.example/");
    }

    /** Web pages host (property oasis.host.web). */
    public static String getWebHost() {
        return System.getProperty("oasis.host.web", "https://m.oasis.example/");
    }

    /** The avatar engine's base resources (a zip), at the main API host. */
    public static String getBaseResUrl() {
        return getApiHost() + "res/basic_res.zip";
    }

    /** IM socket server host (property oasis.host.im). */
    public static String getHost() {
        return System.getProperty("oasis.host.im", "im.oasis.example");
    }

    /** IM socket server port (property oasis.port.im). */
    public static int getPort() {
        return Integer.parseInt(System.getProperty("oasis.port.im", "8000"));
    }

    /**
     * The base url of the IM HTTP API (property oasis.host.imapi); empty means the IM client's
     * own default.
     */
    public static String getImApiHost() {
        return System.getProperty("oasis.host.imapi", "");
    }
}
