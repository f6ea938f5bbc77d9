/*
 * A photo viewer that inflates its layout lazily in initView and then wraps a KasViewPager, an
 * index label such as 2/5, and an extra button. initView must run before setCurrentPage or
 * setPagerAdapter, because both use the pager found there. Page selection and setCurrentPage keep
 * currentIndex and the label in step. The extra button acts on the picture at currentIndex: it
 * notifies an optional listener and then opens PicOperateDialog or shows a failure toast.
 * handleBackPress hands back handling to the OnBackListener only while this view is shown.
 */
package com.miroro.zues.widget.photoview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.R;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.viewpager.KasViewPager;

import java.util.List;

public class PhotoViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private KasViewPager viewPager;
    private TextView indexText;
    private Context context;
    private View rootView;
    private OnBackListener backListener;
    /**
     * Set once by initView and never reset, so a detach and reattach does not inflate the layout
     * again.
     */
    private boolean inflated = false;
    private List<String> picUrls;
    /**
     * Shared by the page callbacks, setCurrentPage and the extra button, so the button always acts
     * on the page last selected.
     */
    private int currentIndex = 0;

    public interface OnPicClickListener {
        void onPicClick(String picUrl);
    }

    public interface OnBackListener {
        void onBack();
    }

    private OnPicClickListener picListener;

    public PhotoViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow looks the pager up again by id after this reference is cleared.
        rootView = null;
        viewPager = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pager is re-found only after inflation, so attaching before initView leaves it null.
        if (inflated && viewPager == null) {
            viewPager = (KasViewPager) findViewById(R.id.vp_photoview);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // The label shows only for two or more pictures. For example, position 0 of 3 reads 1/3,
        // while a single picture hides it.
        if (!AppUtils.isCollectionEmpty(picUrls) && picUrls.size() > 1) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText(position + 1 + "/" + picUrls.size());
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public boolean isInitialized() {
        return inflated;
    }

    public void initView(Context context) {
        // Repeated calls return early, so listeners are not registered twice.
        if (inflated) {
            return;
        }
        inflated = true;
        // Inflating with this view as the parent attaches the layout and returns this view, so
        // rootView is this layout itself.
        rootView = inflate(context, R.layout.zues_view_photoview, this);
        // These are this view's own layout params, edited in place to match the parent. They would
        // be null if this view had no layout params yet.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager = (KasViewPager) rootView.findViewById(R.id.vp_photoview);
        viewPager.addOnPageChangeListener(this);
        ImageView extraButton = (ImageView) rootView.findViewById(R.id.iv_extra);
        extraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps when there is no list or currentIndex is past its end, such as
                // index 3 in a list of 3.
                if (picUrls == null || picUrls.size() <= currentIndex) {
                    return;
                }
                final String picUrl = picUrls.get(currentIndex);
                // The listener is told before the URL is checked, so it also sees blank URLs.
                if (picListener != null) {
                    picListener.onPicClick(picUrl);
                }
                if (AppUtils.isNullOrNullString(picUrl)) {
                    ToastUtils.show(PhotoViewPager.this.context, PhotoViewPager.this.context.getString(R.string.zues_str_download_fail));
                } else {
                    // Uses the context passed to initView, which must be a FragmentActivity for
                    // this cast to succeed.
                    PicOperateDialog.newInstance(picUrl).show(((FragmentActivity) context).getSupportFragmentManager(), "picOperateDialog");
                }

            }
        });
        indexText = (TextView) rootView.findViewById(R.id.tv_pic_index);
    }

    public void setCurrentPage(int page) {
        currentIndex = page;
        // updateIndexText runs here too, so the label is right even when no page-change callback
        // fires.
        viewPager.setCurrentItem(page);
        updateIndexText(page);
    }

    public PagerAdapter getPagerAdapter() {
        // Returns null before initView or while detached, when the pager reference is null.
        return viewPager != null ? viewPager.getAdapter() : null;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public boolean handleBackPress() {
        // isShown needs this view and all its ancestors to be visible and attached, so a hidden
        // viewer lets the back press through.
        if (isShown() && backListener != null) {
            backListener.onBack();
            return true;
        }

        return false;
    }

    private void updateIndexText(int page) {
        // Uses the same rule as onPageSelected: the label reads page + 1 over the count and is
        // hidden for fewer than two pictures.
        if (!AppUtils.isCollectionEmpty(picUrls) && picUrls.size() > 1) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText(page + 1 + "/" + picUrls.size());
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }
}
