// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.util.Log;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;

/**
 * The builder of a gallery request. The stand-in has no gallery screen:
 * openGallery shows nothing and no result event follows, as when the user leaves the gallery
 * without picking.
 */
public class RxGalleryFinal {
    private final Context context;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal video() {
        return this;
    }

    public RxGalleryFinal radio() {
        return this;
    }

    public RxGalleryFinal multiple() {
        return this;
    }

    public RxGalleryFinal crop() {
        return this;
    }

    public RxGalleryFinal hidePreview() {
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        return this;
    }

    public RxGalleryFinal selected(List<MediaBean> list) {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<?> subscriber) {
        return this;
    }

    public void openGallery() {
        Log.i("RxGalleryFinal", "no gallery screen in this build, nothing is picked for " + context);
    }
}
