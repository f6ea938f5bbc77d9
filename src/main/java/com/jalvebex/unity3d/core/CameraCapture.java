package com.jalvebex.unity3d.core;

import android.content.Context;

import com.jalvebex.unity3d.core.base.TrackerBase;
import com.jalvebex.unity3d.core.base.TrackerConfig;

/**
 * @描述 相机帧采集: 开始后把每个预览帧交给跟踪器处理
 */
public class CameraCapture {
	private static TrackerConfig sharedConfig;

	private TrackerBase processor;
	private OnPreviewSizeListener previewSizeListener;
	private volatile boolean started;
	private int previewWidth;
	private int previewHeight;

	/**
	 * 预览尺寸变化的回调
	 */
	public interface OnPreviewSizeListener {
		void onPreviewSize(double width, double height);
	}

	/**
	 * Creates the tracker config that every capture hands to its trackers. Call once at startup.
	 */
	public static void init(Context context) {
		sharedConfig = new TrackerConfig();
	}

	public CameraCapture(Context context) {
	}

	public TrackerConfig getConfig() {
		return sharedConfig;
	}

	public void setOnPreviewSizeListener(OnPreviewSizeListener listener) {
		previewSizeListener = listener;
	}

	public void setProcessor(TrackerBase processor) {
		this.processor = processor;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void release() {
		if (processor != null) {
			processor.release();
		}
	}

	/**
	 * Runs on the camera callback thread before the buffer goes back to the camera, so the tracker
	 * reads the frame synchronously. Frames are ignored while stopped.
	 */
	public void onPreviewFrame(byte[] data, int width, int height) {
		if (!started) {
			return;
		}
		if (width != previewWidth || height != previewHeight) {
			previewWidth = width;
			previewHeight = height;
			if (previewSizeListener != null) {
				previewSizeListener.onPreviewSize(width, height);
			}
		}
		if (processor != null) {
			processor.track(data, width, height);
		}
	}
}
