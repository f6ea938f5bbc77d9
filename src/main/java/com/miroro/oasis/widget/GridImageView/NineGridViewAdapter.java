/*
 * Abstract, serializable adapter that holds the image list for a NineGridView and supplies its
 * cells. Subclasses must load images in displayImage and may override createImageView and
 * onItemClick.
 */
package com.miroro.oasis.widget.GridImageView;

import android.content.Context;
import android.widget.ImageView;

import com.miroro.oasis.R;

import java.io.Serializable;
import java.util.List;

/**
 * 类似微信朋友圈图片控件数据适配器
 */

public abstract class NineGridViewAdapter<T> implements Serializable {

    protected Context context;
    private List<T> data;

    public NineGridViewAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * 展示图片方法，需重写
     */
    abstract public void displayImage(Context context, ImageView imageView, Object t);

    protected ImageView createImageView(Context context) {
        // A NineGridViewWrapper cell lets the grid draw its +N overlay; the placeholder shows
        // until displayImage sets an image.
        ImageView imageView = new NineGridViewWrapper(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.default_list_icon);
        return imageView;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Empty by default, so taps do nothing unless a subclass overrides this.
     */
    protected void onItemClick(Context context, NineGridView nineGridView, int position, List<T> data) {

    }

}
