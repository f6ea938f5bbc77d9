// Stand-in for ShareSDK's Douyin platform (MobSDK ShareSDK, not served).
package cn.sharesdk.douyin;

import cn.sharesdk.framework.Platform;

/**
 * The Douyin platform.
 */
public class Douyin extends Platform {
    public static final String NAME = "Douyin";

    @Override
    public String getName() {
        return NAME;
    }
}
