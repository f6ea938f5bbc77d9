// Stand-in for ShareSDK's PlatformActionListener (MobSDK ShareSDK, not served).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told how a platform action (sign-in, share) ended.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
