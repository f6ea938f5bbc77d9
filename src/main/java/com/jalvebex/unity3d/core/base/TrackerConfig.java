package com.jalvebex.unity3d.core.base;

/**
 * @描述 跟踪配置, 由CameraCapture提供给它的跟踪器
 */
public class TrackerConfig {
}
