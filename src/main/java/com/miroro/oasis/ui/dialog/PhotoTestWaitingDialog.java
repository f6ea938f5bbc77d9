/*
 * Shows a full-screen waiting screen while a photo test request runs, then hands the result to
 * PhotoTestResultActivity. initViews starts an SVGA loading animation with a one-second timer and
 * sends the request for the URL given to setPhotoUrl, so setPhotoUrl has to be called before the
 * view is created. The HTTP callback fills testInfo and hasTestInfo, and the timer tick reads them
 * on the main thread to decide when to leave. A failed or unparsable response shows a toast and
 * dismisses instead, and onDestroyView disposes both the timer and the request subscriptions.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarPhotoTestInfoResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.activity.PhotoTestResultActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PhotoTestWaitingDialog extends BaseDialog {
    /**
     * Stays empty until setPhotoUrl is called; requestTestInfo sends whatever value it holds when
     * initViews runs.
     */
    private String photoUrl = "";
    /**
     * Handed to the request call, then disposed in onDestroyView and set to null.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Disposable timerDisposable;
    private SVGAImageView avatarLoadingView;
    private SVGAParser svgaParser;
    /**
     * Set only by the HTTP success callback; together with testInfo it is what onTimerTick waits
     * for.
     */
    private boolean hasTestInfo;
    private AvatarPhotoTestInfoResponse.Data testInfo;

    @Override
    protected Local getLocal() {
        return Local.FULL_SCREEN;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_photo_test_wating;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void initViews(View rootView) {
        svgaParser = new SVGAParser(getContext());
        avatarLoadingView = rootView.findViewById(R.id.svga_avatar_photo_test_loading);
        playLoadingAnimation();
        requestTestInfo();
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer here covers exits other than the success path, such as the error
        // dismiss or a back press.
        cancelTimer();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        super.onDestroyView();
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    private void playLoadingAnimation() {
        // A view that already holds an SVGADrawable is restarted directly, so the asset is parsed
        // only when none has been set yet.
        if (avatarLoadingView.getDrawable() instanceof SVGADrawable) {
            avatarLoadingView.startAnimation();
        } else {
            svgaParser.parse("svga/avatar_photo_test_loading.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    avatarLoadingView.setImageDrawable(new SVGADrawable(videoItem));
                    avatarLoadingView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }

        // The timer starts right away, whether or not parsing has finished or failed.
        startTimer();
    }

    private void stopLoadingAnimation() {
        avatarLoadingView.stopAnimation(false);
    }

    private void startTimer() {
        // Disposing any running interval first keeps a single timer, so ticks never come from two
        // sources.
        cancelTimer();

        // Ticks once per second on the main thread
        timerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
    }

    /**
     * interval(0, 1) emits 0 at once, 1 after one second and 2 after two. A response that lands at
     * 0.5 s waits for tick 2; one that lands at 5.3 s opens the result at tick 6.
     */
    private void onTimerTick(Long seconds) throws Exception {
        // Open the result once the data has arrived and the loading has shown for at least two seconds
        if (seconds >= 2 && hasTestInfo) {
            stopLoadingAnimation();
            // Cancelling before dismiss stops later ticks from running this branch and starting
            // the activity again.
            cancelTimer();
            dismiss();
            PhotoTestResultActivity.start(getContext(), testInfo);
        }
    }

    private void cancelTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void requestTestInfo() {
        MyHttpManager.getInstance().requestPhotoTest(compositeDisposable, photoUrl, new HttpCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String response, JSONObject resultData) {
                AvatarPhotoTestInfoResponse testInfoResponse = JsonUtils.fromJson(response, AvatarPhotoTestInfoResponse.class);
                // A null parse result and missing data both take the same path as a network
                // failure, with error type 0.
                if (testInfoResponse != null && testInfoResponse.getData() != null) {
                    hasTestInfo = true;
                    testInfo = testInfoResponse.getData();
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorType, String errorMsg) {
                // hasTestInfo is still false on every error path, so no tick can open the result
                // after this dismiss.
                ToastUtils.show(getContext(), errorMsg);
                dismiss();
            }
        });
    }
}
