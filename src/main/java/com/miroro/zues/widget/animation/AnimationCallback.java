package com.miroro.zues.widget.animation;

/**
 * 动画监听接口
 */

public interface AnimationCallback {
    /**
     * 动画开始回调
     */
    void onAnimationStart();
    /**
     * 动画结束回调，仅在动画为OneShot播放一次时执行
     */
    void onAnimationEnd();
}
