/*
 * Pull-down header for the message list that shows a centred spinner while the ptr frame loads. It
 * toggles the spinner from the PtrUIHandler callbacks and, on completion, fires a registered
 * listener once.
 */
package tv.miroro.athena.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 消息列表下拉加载更多的头部，加载结束时回调 OnCompleteListener 一次
 */
public class LoadMoreHeader extends FrameLayout implements PtrUIHandler {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final ProgressBar progressBar;
    private OnCompleteListener completeListener;

    public LoadMoreHeader(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        // The spinner is 24 dp. At density 3.0, for example, that is 72 px, and the header's
        // minimum height is twice that, 144 px.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        setMinimumHeight(size * 2);
    }

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
        if (completeListener != null) {
            // The field is cleared before the call, which makes the listener one-shot. A later
            // completion does nothing until setCompleteListener is called again, and onComplete
            // itself may register a new listener.
            OnCompleteListener listener = completeListener;
            completeListener = null;
            listener.onComplete();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }
}
