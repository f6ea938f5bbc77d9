// Stand-in for RxGalleryFinal's ImageRadioResultEvent (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

/**
 * The one medium picked in single-choice mode.
 */
public class ImageRadioResultEvent extends BaseResultEvent {
    private final MediaBean result;

    public ImageRadioResultEvent(MediaBean result) {
        this.result = result;
    }

    public MediaBean getResult() {
        return result;
    }
}
