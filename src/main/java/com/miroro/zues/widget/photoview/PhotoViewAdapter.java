/*
 * Pages through picUrls in a ViewPager, building one HugeImagePhotoView per page and loading its
 * URL. Tapping a page maps its URL back to a position in originalUrls and asks the
 * PhotoTransitioner to close at that position. The page last set as primary is remembered so
 * callers can fetch it with getPrimaryView.
 */
package com.miroro.zues.widget.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView;

import java.util.List;

public class PhotoViewAdapter extends PagerAdapter {
    private PhotoTransitioner listener;
    private List<String> originalUrls;
    private List<String> picUrls;
    private Context context;
    private HugeImagePhotoView primaryView;


    public PhotoViewAdapter(PhotoTransitioner listener,
                            Context context,
                            List<String> picUrls,
                            List<String> originalUrls) {
        this.listener = listener;
        this.context = context;
        this.picUrls = picUrls;
        this.originalUrls = originalUrls;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem is not asked for any position.
        return picUrls != null ? picUrls.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast expects every page object to come from instantiateItem, which returns a
        // HugeImagePhotoView.
        this.primaryView = (HugeImagePhotoView) object;
    }

    public HugeImagePhotoView getPrimaryView() {
        return this.primaryView;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        HugeImagePhotoView photoView = new HugeImagePhotoView(context);
        photoView.loadImageSimple(context, picUrls.get(position), null);
        container.addView(photoView);

        photoView.setOnPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf gives the first matching URL, or -1 if it is absent. For example,
                // picUrls [b, c] with originalUrls [a, b, c] at position 0 gives 1.
                listener.closeToPosition(originalUrls.indexOf(picUrls.get(position)));
            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, since instantiateItem returns the view it added.
        return view == object;
    }
}
