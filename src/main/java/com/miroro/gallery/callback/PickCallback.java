package com.miroro.gallery.callback;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Hears how taking a photo with the camera (and cropping it) ended.
 */
public interface PickCallback {
    /** The activity the result comes back to. */
    @NonNull
    Activity getActivity();

    /** The photo taken, when no cropping was asked for. */
    default void onPicked(@Nullable Uri uri) {
    }

    /** The cropped photo. */
    default void onCropped(@Nullable Uri uri) {
    }

    /** The user left the camera or the crop screen without a result. */
    default void onCancel(@Nullable Uri uri) {
    }

    /** No camera or crop screen could be started. */
    default void onError(@NonNull String message) {
    }

    /** The camera or the crop screen gave no usable result. */
    default void onFailure() {
    }
}
