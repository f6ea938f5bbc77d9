/*
 * Animates a photo view between a thumbnail's on-screen bounds and the full content area.
 * openFromView records the thumbnail and its parent, measures the thumbnail relative to the
 * content top (below the status bar unless fullScreen), lets computeScale stretch that rect to the
 * screen's aspect ratio, and grows photoView from it. closeToPosition asks prepareItem to find the
 * thumbnail for a position inside the recorded parent, then shrinks photoView back onto it or
 * fades it out. thumbRect, scale and startScale carry this geometry between calls, so openFromView
 * must run before closeToPosition; transitionAnimator holds the running animation so a new
 * transition can cancel it.
 */
package com.miroro.zues.widget.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

import com.miroro.zues.R;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.widget.kpswitch.callback.KeyboardHost;

/**
 * 用于控制photoview的打开和关闭动画
 */

public class PhotoTransitioner {

    private Context context;
    private View contextView;

    private TransitionListener listener;

    /**
     * Length of both the open and the close animation, in milliseconds.
     */
    private int duration = 300;

    private View thumbView;

    private ViewGroup parentView;

    private View photoView;

    /**
     * Thumbnail bounds in content coordinates after computeScale has stretched them to the
     * screen's aspect ratio; rewritten by openFromView and by each successful prepareItem.
     */
    private Rect thumbRect;

    private Animator transitionAnimator;

    /**
     * Ratio of thumbnail size to screen size along the axis that fits, set by computeScale.
     */
    private float scale;

    private boolean isSingleView;

    /**
     * Scale the photo view starts from when opening and shrinks back to when closing.
     */
    private float startScale;

    //item中的view类型列表视图
    private int itemType = 2;

    /**
     * When true the status bar is not cut from the screen area and animateView adds no status bar
     * offset to the target top.
     */
    private boolean fullScreen;

    public interface TransitionListener {
        void onOpened();

        void onClosed();
    }

    public PhotoTransitioner(View contextView, View photoView) {
        this.contextView = contextView;
        this.photoView = photoView;
        this.context = contextView.getContext();
    }

    public void open(View thumbView) {
        openFromView(thumbView, false);
    }

    /**
     * 打开图片 添加一个展开的动画
     */
    public void openFromView(View view, boolean single) {
        thumbView = view;
        isSingleView = single;

        // prepareItem later searches this parent for the thumbnail of a given position.
        parentView = (ViewGroup) view.getParent();

        if (transitionAnimator != null) {
            transitionAnimator.cancel();
            transitionAnimator = null;
        }

        thumbRect = new Rect();
        Rect screenRect;
        Point screenPoint;
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        Point screenSize = DensityUtils.getScreenSize(context);
        if (fullScreen) {
            screenRect = new Rect(0, 0, screenSize.x, screenSize.y);
            screenPoint = new Point(0, 0);
        } else {
            screenRect = new Rect(0, statusBarHeight, screenSize.x, screenSize.y);
            screenPoint = new Point(0, statusBarHeight);
        }
        // Global coordinates include the status bar, so the offsets below make thumbRect relative
        // to the content top, matching screenRect whose top becomes 0.
        view.getGlobalVisibleRect(thumbRect);

        thumbRect.offset(-screenPoint.x, -screenPoint.y);
        screenRect.offset(-screenPoint.x, -screenPoint.y);
        computeScale(screenRect);
        photoView.setVisibility(View.VISIBLE);
        AnimatorSet transitionSet = new AnimatorSet();
        // A zero-length set that applies at once: pivots at the top-left make scaling grow from
        // the view's x/y corner, and alpha 1 undoes the 0.1 fade left by a close that found no
        // thumbnail.
        transitionSet.setDuration(0);
        transitionSet.play(ObjectAnimator.ofFloat(photoView, "pivotX", 0))
                .with(ObjectAnimator.ofFloat(photoView, "pivotY", 0))
                .with(ObjectAnimator.ofFloat(photoView, "alpha", 1));
        transitionSet.start();

        animateView(photoView, thumbRect, screenRect, scale);
        startScale = scale;
    }

    /**
     * Centres the scaled screen on the thumbnail. Example with a 1080x1920 screen and a 200x200
     * thumbnail: 0.5625 is not greater than 1, so scale = 200/1080 ≈ 0.185, the scaled screen
     * height is ≈ 355.6, offsetY = (355.6 - 200)/2 ≈ 77.8, and top and bottom each move out by
     * about 77 pixels after int truncation.
     */
    private void computeScale(Rect screenRect) {
        float screenRatio = (float) screenRect.width() / (float) screenRect.height();
        float thumbRatio = (float) thumbRect.width() / (float) thumbRect.height();
        // A screen relatively wider than the thumbnail fits by height and widens the rect;
        // otherwise it fits by width and extends the rect vertically.
        if (screenRatio > thumbRatio) {
            //调整缩放后，x坐标
            scale = (float) thumbRect.height() / (float) screenRect.height();
            float offsetX = (((float) screenRect.width()) * scale - (float) thumbRect.width()) / 2;
            thumbRect.left = (int) (thumbRect.left - offsetX);
            thumbRect.right = (int) (thumbRect.right + offsetX);
        } else {
            //调整缩放后，y坐标
            scale = (float) thumbRect.width() / (float) screenRect.width();
            float offsetY = (((float) screenRect.height()) * scale - (float) thumbRect.height()) / 2;
            thumbRect.top = (int) (thumbRect.top - offsetY);
            thumbRect.bottom = (int) (thumbRect.bottom + offsetY);
        }
    }

    /**
     * Moves v's top-left corner from from to to while scaling from startScale to 1; this relies on
     * the 0,0 pivots set by openFromView.
     */
    public void animateView(final View v, Rect from, Rect to, float startScale) {
        AnimatorSet set = new AnimatorSet();
        float dstTop = to.top;
        KeyboardHost host = null;
        try {
            if (context instanceof KeyboardHost) {
                host = (KeyboardHost) context;
            }
        } catch (Exception e) {
            // ignore
        }
        // Requires the context to be an Activity, otherwise this cast throws.
        Window window = ((Activity)context).getWindow();
        int flags = window.getAttributes().flags;
        int uiFlags = window.getDecorView().getSystemUiVisibility();
        // content is laid out under the status bar
        if ((host == null || !host.isFullScreen() || !host.isStatusBarHidden())
                && (((View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & uiFlags) != 0)
                || ((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS & flags) != 0))
                && !fullScreen) {
            dstTop += StatusBarUtil.getStatusBarHeight(context);
        }
        set.play(ObjectAnimator.ofFloat(v, "x", from.left, to.left))
                .with(ObjectAnimator.ofFloat(v, "y", from.top, dstTop))
                .with(ObjectAnimator.ofFloat(v, "scaleX", startScale, 1))
                .with(ObjectAnimator.ofFloat(v, "scaleY", startScale, 1));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        // End and cancel both clear transitionAnimator and report onOpened, so the listener hears
        // of an open whether it finishes or is interrupted.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transitionAnimator = null;
                if (listener != null) {
                    listener.onOpened();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                transitionAnimator = null;
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
        set.start();
        transitionAnimator = set;
    }

    /**
     * 已将中心对齐
     */
    public boolean prepareItem(int position) {
        // Finds the thumbnail for position, measures it as openFromView does and recomputes
        // thumbRect, scale and startScale; returns false when the view cannot be found or
        // measured, is not visible, or starts above the parent's visible top.
        View thumbView;
        if (parentView instanceof RecyclerView) {
            itemType = 1;
            // Returns null for positions not currently laid out; the null then throws inside the
            // try below and yields false.
            thumbView = ((RecyclerView) parentView).getLayoutManager().findViewByPosition(position);
        } else if (parentView instanceof AdapterView) {
            itemType = 2;
            int leftItemPosition = ((AdapterView) parentView).getFirstVisiblePosition();
            // AdapterView children cover only the visible range, so the position is shifted by the
            // first visible one; position 12 with first visible 10 is child 2.
            thumbView = ((ViewGroup) parentView).getChildAt(position - leftItemPosition);
        } else {
            itemType = 0;
            if (isSingleView) {
                // A view opened with single=true is closed back onto itself whatever the position.
                thumbView = this.thumbView;
            } else {
                thumbView = ((ViewGroup) parentView).getChildAt(position);
            }
        }

        thumbRect = new Rect();

        Rect screenRect;
        Point screenPoint;
        Point screenSize = DensityUtils.getScreenSize(context);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        if (fullScreen) {
            screenRect = new Rect(0, 0, screenSize.x, screenSize.y);
            screenPoint = new Point(0, 0);
        } else {
            screenRect = new Rect(0, statusBarHeight, screenSize.x, screenSize.y);
            screenPoint = new Point(0, statusBarHeight);
        }

        Rect parentRect = new Rect();
        boolean visible;

        try {
            parentView.getGlobalVisibleRect(parentRect);
            if (itemType == 1) {
                // In RecyclerView items the msg_content child's bounds are used when present, so
                // the photo shrinks onto that view rather than the whole row.
                View target = thumbView.findViewById(R.id.msg_content);
                if (target != null) {
                    visible = target.getGlobalVisibleRect(thumbRect);
                } else {
                    visible = thumbView.getGlobalVisibleRect(thumbRect);
                }
            } else {
                visible = thumbView.getGlobalVisibleRect(thumbRect);
            }
        } catch (Exception e) {
            return false;
        }

        //保证在可见区域
        if (!visible || thumbRect.top < parentRect.top) {
            return false;
        }

        thumbRect.offset(-screenPoint.x, -screenPoint.y);
        screenRect.offset(-screenPoint.x, -screenPoint.y);

        computeScale(screenRect);
        startScale = scale;

        return true;
    }

    /**
     * 动画关闭图片  位置已居中对齐
     */
    public void closeToPosition(int position) {
        // Cancelling a running open fires its cancel callback, which reports onOpened before the
        // close begins.
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();

        if (prepareItem(position)) {
            // Single-value animators start from the view's current x, y and scale values.
            set.play(ObjectAnimator.ofFloat(photoView, "x", thumbRect.left))
                    .with(ObjectAnimator.ofFloat(photoView, "y", thumbRect.top))
                    .with(ObjectAnimator.ofFloat(photoView, "scaleX", startScale))
                    .with(ObjectAnimator.ofFloat(photoView, "scaleY", startScale));
        } else {
            // Fallback when no thumbnail is usable: fade in place to 0.1 alpha.
            set.play(ObjectAnimator.ofFloat(photoView, "alpha", 0.1f));
        }
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both hide the photo view and report onClosed, whichever way the
                // close stops.
                photoView.clearAnimation();
                photoView.setVisibility(View.GONE);
                transitionAnimator = null;
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                photoView.clearAnimation();
                photoView.setVisibility(View.GONE);
                transitionAnimator = null;
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        set.start();
        transitionAnimator = set;
    }

    /**
     * Read by openFromView, prepareItem and animateView, so set it before opening.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

}
