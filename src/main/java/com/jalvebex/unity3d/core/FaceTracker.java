/*
 * Runs faceunity tracking on one camera frame per track call and copies the results for face 0
 * into the arrays inherited from TrackerBase, where callers read them through the base getters.
 */
package com.jalvebex.unity3d.core;

import android.content.Context;

import com.miroro.zues.utils.LogUtils;
import com.faceunity.wrapper.faceunity;
import com.jalvebex.unity3d.core.base.TrackerBase;

/**
 * @描述 人脸跟踪
 */
public class FaceTracker extends TrackerBase {

	private static final String TAG = "b";
	/**
	 * Starts at -1 like trackingState and is written only when the state changes.
	 */
	public static int lastTracking = -1;

	public FaceTracker(Context context, CameraCapture host) {
		super(context, host);
	}

	@Override
	public void release() {

	}


	@Override
	public int track(final byte[] img, int w, int h) {
		// A null frame returns 0 without calling the tracker, so earlier results stay in the
		// arrays.
		if(null == img) {
			return 0;
		}
		long trackTime = System.currentTimeMillis();
		faceunity.fuTrackFaceWithTongue(img, 0, w, h);
		int newVal = faceunity.fuIsTracking();
		// Logging only on a change gives one line per transition rather than one per frame.
		if (trackingState != newVal) {
			trackingState = newVal;
			lastTracking = newVal;
			LogUtils.error(TAG, "Tracking Face: " + trackingState);
		}
		// With no face tracked, the arrays keep the values from the last tracked frame.
		if (trackingState > 0) {
			faceunity.fuGetFaceInfo(0, "rotation", rotation);
			faceunity.fuGetFaceInfo(0, "expression_with_tongue", expression);
			faceunity.fuGetFaceInfo(0, "pupil_pos", pupilPos);
			faceunity.fuGetFaceInfo(0, "translation", translation);
		}
		trackTime = System.currentTimeMillis() - trackTime;
		// Any non-null frame returns 1 whether or not a face was found; getTrackingState tells
		// which.
		return 1;
	}

}
