// Stand-in for youth Banner's ImageLoaderInterface (com.youth.banner:banner 1.4.10, not served).
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * Makes the view of a banner page and draws one image into it.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
