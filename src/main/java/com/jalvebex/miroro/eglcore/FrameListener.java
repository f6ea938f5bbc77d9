package com.jalvebex.miroro.eglcore;

/**
 * 每绘制完一帧回调一次
 */
public interface FrameListener {
    /**
     * @param pts   帧的显示时间(纳秒, 从开始绘制算起)
     * @param count 已绘制的帧数
     * @param time  绘制完成时的系统时间(毫秒)
     */
    void onFrame(long pts, long count, long time);
}
