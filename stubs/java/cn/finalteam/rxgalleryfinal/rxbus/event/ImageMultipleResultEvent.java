// Stand-in for RxGalleryFinal's ImageMultipleResultEvent (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

/**
 * The media picked in multiple-choice mode.
 */
public class ImageMultipleResultEvent extends BaseResultEvent {
    private final List<MediaBean> result;

    public ImageMultipleResultEvent(List<MediaBean> result) {
        this.result = result;
    }

    public List<MediaBean> getResult() {
        return result;
    }
}
