// Stand-in for RxGalleryFinal's IRadioImageCheckedListener (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal.ui.base;

/**
 * Told of the cropped image after a single-choice pick with cropping.
 */
public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
