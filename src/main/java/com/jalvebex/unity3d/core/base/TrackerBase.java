/*
 * Base for face trackers: it holds the capture host, its config and fixed-size float arrays that a
 * subclass's track fills and the getters hand out. The host's config is read once in the
 * constructor, so host must be non-null with its config ready.
 */
package com.jalvebex.unity3d.core.base;

import android.content.Context;

import com.jalvebex.unity3d.core.CameraCapture;

/**
 * @描述 人脸跟踪
 */
public abstract class TrackerBase {
	protected TrackerConfig config;
	protected Context context;
	private static final String TAG = "a";

	protected int screenAngle = 270;
	protected int mode = 1;
	/**
	 * 跟踪状态
	 */
	protected int trackingState = -1;
	/**
	 * Sized for 75 points with two coordinates each, 150 floats.
	 */
	protected float[] landmarks = new float[75 * 2];
	protected float[] expression = new float[56];
	protected float[] rotation = new float[4];
	protected float[] translation = new float[3];
	protected float[] pupilPos = new float[2];
	protected float[] weights = new float[1];
	protected float[] extra = new float[4];

	protected CameraCapture host;

	public TrackerBase(Context context, CameraCapture host) {
		// Only the application context is kept, not the context passed in.
		this.context = context.getApplicationContext();
		this.host = host;
		config = host.getConfig();
	}


	public abstract void release();

	/**
	 * Returns the live array, not a copy, so a later track call can overwrite what the caller
	 * holds.
	 */
	public float[] getRotation() {
		return rotation;
	}


	public float[] getTranslation() {
		return translation;
	}


	public float[] getPupilPos() {
		return pupilPos;
	}

	public float[] getExpression(){
		return expression;
	}

	public abstract int track(final byte[] img, int w, int h);

	public int getTrackingState() {
		return trackingState;
	}

}
