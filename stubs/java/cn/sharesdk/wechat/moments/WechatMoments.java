// Stand-in for ShareSDK's WechatMoments platform (MobSDK ShareSDK, not served).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * The WechatMoments platform.
 */
public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
