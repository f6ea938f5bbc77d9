// Stand-in for ShareSDK's PlatformDb (MobSDK ShareSDK, not served).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * What a platform keeps of its sign-in: token and user fields. Empty until a sign-in succeeds,
 * which never happens in the stand-in.
 */
public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        String token = values.get("token");
        return token == null ? "" : token;
    }

    void clear() {
        values.clear();
    }
}
