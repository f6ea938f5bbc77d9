/*
 * Shows and hides a menu by playing an enter or exit animation on contentView and telling one
 * optional MenuStateListener. The shown flag is the shared state: show and hide set it at once,
 * then the 200 ms delayed notifications and the end of the exit animation read it again, so a call
 * that reverses the state before they run cancels their effect. contentView must be assigned
 * before show or hide is called.
 */
package com.miroro.oasis.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.miroro.oasis.R;

public class KasBaseMenuView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {
    protected Context context;
    protected boolean shown = false;
    protected boolean animating = false;

    private MenuStateListener menuListener;
    protected View contentView;
    protected View backgroundView;

    public KasBaseMenuView(Context context) {
        super(context);
    }

    public KasBaseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KasBaseMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void hide() {
        shown = false;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom_anim);
        animation.setAnimationListener(this);
        // Only the exit animation gets this view as its listener, so onAnimationEnd reacts only to
        // hiding, and sets the view GONE unless show ran in the meantime.
        contentView.startAnimation(animation);
        contentView.postDelayed(this::notifyHidden, 200);
    }

    private void notifyHidden() {
        if (!shown && menuListener != null) {
            menuListener.onMenuHidden();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        shown = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_anim);
        contentView.startAnimation(animation);
        // onMenuShown fires here at once and again from notifyShown 200 ms later if the menu is
        // still shown, so a listener may see it twice per show.
        if (menuListener != null) {
            menuListener.onMenuShown();
        }
        contentView.postDelayed(this::notifyShown, 200);
    }

    private void notifyShown() {
        if (shown && menuListener != null) {
            menuListener.onMenuShown();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!shown) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        if (isShown()) {
            hide();
        }
    }

    public void setMenuListener(MenuStateListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Reports the requested state, not View visibility: it turns false as soon as hide starts,
     * while the view stays visible until the exit animation ends.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With these references cleared, a later show or hide throws a NullPointerException unless
        // contentView is set again.
        menuListener = null;
        context = null;
        contentView = null;
        backgroundView = null;
    }

    public interface MenuStateListener {
        void onMenuShown();

        void onMenuHidden();
    }
}
