// Stand-in for RxGalleryFinal's RxGalleryFinalApi (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/**
 * Ready-made gallery requests built on RxGalleryFinal.
 */
public class RxGalleryFinalApi {
    private final Activity activity;

    private RxGalleryFinalApi(Activity activity) {
        this.activity = activity;
    }

    public static RxGalleryFinalApi getInstance(Activity activity) {
        return new RxGalleryFinalApi(activity);
    }

    /** Single image, cropped when flag is true. */
    public static RxGalleryFinalApi openRadioSelectImage(Activity activity,
            RxBusResultDisposable<ImageRadioResultEvent> subscriber, boolean flag) {
        RxGalleryFinal gallery = RxGalleryFinal.with(activity).image().radio();
        if (flag) {
            gallery.crop();
        }
        gallery.imageLoader(ImageLoaderType.FRESCO).subscribe(subscriber).openGallery();
        return new RxGalleryFinalApi(activity);
    }

    /** Single image with cropping. */
    public RxGalleryFinalApi openGalleryRadioImgDefault(RxBusResultDisposable<ImageRadioResultEvent> subscriber) {
        RxGalleryFinal.with(activity).image().radio().crop().imageLoader(ImageLoaderType.FRESCO)
                .subscribe(subscriber).openGallery();
        return this;
    }

    /** The listener told of the cropped file (the picked file itself: there is no cropper). */
    public static void onCropImageResult(IRadioImageCheckedListener listener) {
        RxGalleryFinal.cropListener = listener;
    }
}
