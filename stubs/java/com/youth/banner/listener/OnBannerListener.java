// Stand-in for youth Banner's OnBannerListener (com.youth.banner:banner 1.4.10, not served).
package com.youth.banner.listener;

/**
 * Told of a click on a banner page, with the page's position in the image list.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
