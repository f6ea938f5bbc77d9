/*
 * Opens the gallery or the camera for picking images and video. One lazily created shared instance
 * passes its selection list and a limit of 9 to the gallery preview, and hands camera results
 * straight to the caller's callback.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.miroro.gallery.GalleryLauncher;
import com.miroro.gallery.callback.PickCallback;

import java.util.LinkedList;

/**
 * 图片、视频选择
 */

public class MediaPicker {
    private static MediaPicker instance;

    /**
     * Creates the shared instance on first use. The second null check inside the class lock stops
     * two threads that both saw null from each building one.
     */
    public static MediaPicker getInstance() {
        if (instance == null) {
            synchronized (MediaPicker.class) {
                if (instance == null) {
                    instance = new MediaPicker();
                }
            }
        }
        return instance;
    }

    private final int maxCount = 9;
    /**
     * Handed to the gallery on each pickImages call. Nothing in this class adds to or clears this
     * list.
     */
    private LinkedList<MediaBean> selectedMedia = new LinkedList<>();

    public MediaPicker() {
    }

    public void pickImages(Activity activity, RxBusResultDisposable<ImageMultipleResultEvent> observer) {
        GalleryLauncher.previewMedia(activity, selectedMedia, maxCount, observer);
    }

    /**
     * 调用系统相关相机拍照或者录像
     */
    public void pickMediaWithCallback(Activity activity, final PickCallback callback) {
        // Results reach the caller only through callback, and this class keeps no state from the
        // capture.
        GalleryLauncher.requestCameraAndOpen(activity, false, callback);
    }
}
