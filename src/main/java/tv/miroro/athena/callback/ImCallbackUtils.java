package tv.miroro.athena.callback;

import tv.miroro.athena.im.callback.ImCallbacks;

/**
 * 供宿主调用的 IM 回调动作
 */
public final class ImCallbackUtils {

    public enum Action {
        /**
         * 通知用户信息有更新
         */
        NOTIFY;

        public void call(long uid) {
            ImCallbacks.NOTIFY.notifyUserUpdate(uid);
        }
    }
}
