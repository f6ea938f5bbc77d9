/*
 * Runs the welcome screen: it shows a splash image, then either a one-time guide or the hand-off
 * to the host OasisActivity. onCreate starts the boot request and initData starts login. The boot
 * response may post bus events for an update (code 8) and a frame (code 10), set the
 * adolescent-mode preference and fetch a new welcome image. onActivityCreated sizes the splash and
 * calls checkGuide, which acts only on its first call and branches on the stored guide version.
 */
package com.miroro.oasis.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.BootInfoResponse;
import com.miroro.oasis.bean.HomeNavItemBean;
import com.miroro.oasis.bean.ReleaseBean;
import com.miroro.oasis.constants.ParserRet;
import com.miroro.oasis.constants.WelcomeAdInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.myhttp.ResponseParser;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.guide.GuideView2;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class WelcomeFragment extends BaseFragment {
    private Context hostActivity = null;
    private View welcomeView = null;
    private FrescoThumbnailView splashView = null;
    private TextView skipText;
    private ImageView skipIcon;
    private LinearLayout skipLayout;
    private boolean autoSkip = true;
    private WelcomeAdInfo adInfo = null;
    private long splashDelay = 3000;

    /**
     * File that bootCallback overwrites with the raw ad response text.
     */
    private static final String adImagePath = StoragePaths.rootDir + "adscreen";


    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug("WelcomeFragment", "onCreate <----");
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Sent before the views exist; its handler touches no views, only preferences, files and
        // the bus.
        requestBootInfo();
        LogUtils.debug("WelcomeFragment", "onCreate ---->");
    }

    @Override
    protected void initViews() {
        welcomeView = rootView;
    }

    @Override
    protected void initData() {
        LogUtils.debug("WelcomeFragment", "initData ---->");
        // Login runs alongside the splash; startApp later passes its stage to the activity.
        LoginManager.getInstance().login(hostActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initSplash reads welcomeView, which initViews sets from rootView, so initViews must have
        // run before this point.
        initSplash();
    }

    private boolean resumePending = false;



    @Override
    public void onResume() {
        super.onResume();
        if (resumePending) {
            // The check is posted to the main thread rather than run inline, and the flag is
            // cleared only after it has run.
            RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable() {
                @Override
                public void run() {
                    checkGuide();
                    resumePending = false;
                }
            });
        }
    }

    private void initSplash() {
        LogUtils.debug("WelcomeFragment", "init <----");
        int screenWidth, screenHeight, maxSize;
        Point point = DensityUtils.getScreenSize(hostActivity);
        screenWidth = point.x;
        screenHeight = point.y;
        // The larger screen side becomes the height, so the splash covers the screen in either
        // orientation: 1080×1920 gives 1080×1920, and 1920×1080 gives 1920×1920.
        maxSize = screenWidth > screenHeight ? screenWidth : screenHeight;
        autoSkip = true;
        splashDelay = 3000;
        splashView = (FrescoThumbnailView) welcomeView.findViewById(R.id.iv_flash);
        // The cast requires the splash's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashView.getLayoutParams();
        params.width = screenWidth;
        params.height = maxSize;
        splashView.setLayoutParams(params);
        splashView.loadResource(R.drawable.start_bg);
        splashView.setAutoPlayAnimations(true);
        splashView.setVisibility(View.VISIBLE);
        skipLayout = (LinearLayout) welcomeView.findViewById(R.id.rl_skip);
        skipText = (TextView) welcomeView.findViewById(R.id.tv_skip);
        skipIcon = (ImageView) welcomeView.findViewById(R.id.iv_skip);
        skipLayout.setVisibility(View.GONE);
        checkGuide();
        LogUtils.debug("WelcomeFragment", "init ---->");
    }

    private void checkGuide() {
        LogUtils.debug("WelcomeFragment", "checkGuide()<----");
        // guideChecked makes the body run once, so later calls, such as the one posted from
        // onResume, do nothing.
        if (!guideChecked) {
            guideChecked = true;
            if (bootDisposable != null && !bootDisposable.isDisposed()) {
                bootDisposable.dispose();
            }
            bootDisposable = null;
            // The guide appears only when the stored version is below -1, for example -2;
            // showGuide then stores -1, so the next launch goes straight to startApp.
            if (-1 > AppPrefs.getInstance().guideVersion) {
                showGuide();
            } else {
                autoSkip = false;
                startApp();
            }
        }
        LogUtils.debug("WelcomeFragment", "checkGuide()---->");
    }

    private void showGuide() {
        if (hostActivity == null) {
            return;
        }
        // Written before the guide is shown, so it is not shown again even if this launch is cut
        // short.
        AppPrefs.getInstance().setGuideVersion(hostActivity, -1);
        welcomeView.findViewById(R.id.iv_flash).setVisibility(View.GONE);
        welcomeView.findViewById(R.id.rl_skip).setVisibility(View.GONE);
        ViewStub viewStub = (ViewStub) welcomeView.findViewById(R.id.vs_guide);
        // A ViewStub inflates only once; guideChecked keeps this path from running a second time.
        View guideRoot = viewStub.inflate();
        guideRoot.setVisibility(View.VISIBLE);
        GuideView2 mGuideView = new GuideView2(hostActivity, guideRoot.findViewById(R.id.rl_guide), this);
        mGuideView.show();
    }

    public void setAutoSkip(boolean autoSkip) {
        this.autoSkip = autoSkip;
    }

    private void startApp() {
        LogUtils.debug("WelcomeFragment", "startApp <-----");
        if (hostActivity != null) {
            // hostActivity must be an OasisActivity, or the cast throws.
            OasisActivity activity = (OasisActivity) hostActivity;
            activity.setWaitingWelcome(false);
            activity.startApp(LoginManager.getInstance().getLoginStage());
        }
        LogUtils.debug("WelcomeFragment", "startApp ----->");
    }

    private void clearViews() {
        splashView = null;
        skipIcon = null;
        welcomeView = null;
        skipLayout = null;
        skipText = null;
        adInfo = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops view and ad references; nothing else is cancelled here.
        clearViews();
    }

    private boolean guideChecked = false;
    private Disposable bootDisposable = null;

    @Override
    protected int getLayoutId() {
        return R.layout.welcomview;
    }

    /**
     * Parses an ad response. On rc 0 with data, it starts caching the ad image under its thumb
     * path and replaces the adImagePath file with the raw response text. Errors and finish are
     * ignored.
     */
    protected HttpCallback bootCallback = new HttpCallback() {
        @Override
        public void onSuccess(String response, JSONObject responseJson) {
            if (responseJson != null) {
                ParserRet parserRet = ResponseParser.parseAdResponse(responseJson);
                if (parserRet.mRc == 0 && parserRet.mData != null) {
                    WelcomeAdInfo welcomeAdInfo = (WelcomeAdInfo) parserRet.mData;
                    KasUtil.downloadCacheFile(welcomeAdInfo.mImageUrl, AppUtils.getThumbPath(welcomeAdInfo.mImageUrl));
                    if (!AppUtils.isNullOrNullString(response)) {
                        File file = new File(adImagePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        IoUtils.writeFile(response, "UTF-8", file);
                    }
                }
            }
        }

        @Override
        public void onError(int status, String exception) {
        }

        @Override
        public void onFinish() {

        }
    };

    private void requestBootInfo() {
        MyHttpManager.getInstance().getBoot(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject responseJson) {
                // A response without a data block is ignored, and a missing release skips the
                // version check.
                BootInfoResponse bootInfoResponse = JsonUtils.fromJson(response, BootInfoResponse.class);
                if (bootInfoResponse == null || bootInfoResponse.getData() == null) {
                    return;
                }
                AvatarResDownloadManager.downloadOwnAdorn(bootInfoResponse.getData().getAdorn());
                ReleaseBean release = bootInfoResponse.getData().getRelease();
                String curVersion = DensityUtils.getVersionName(ConfigManager.getApplication());
                // Code 8 carries the release when isVersionAtLeast says the installed version name
                // is not at least the released one.
                if (release != null && !KasUtil.isVersionAtLeast(curVersion, release.getVersion())) {
                    EventBus.post(new Envelope(8, release));
                }

                HomeNavItemBean frame = bootInfoResponse.getData().getFrame();
                // A frame goes out as code 10 only when both its type and style are 7.
                if (frame != null && frame.getType() == 7 && frame.getStyle() == 7) {
                    EventBus.post(new Envelope(10, frame));
                }

                // Stored on every successful boot, so the server value replaces any earlier one.
                AppPrefs.getInstance().setAdolescentMode(bootInfoResponse.getData().isOpenGuardian());

                List<String> welcome = bootInfoResponse.getData().getWelcome();

                // Only the first welcome url is used.
                boolean shouldDownloadWelcomeImg = welcome != null && welcome.size() > 0;
                if (shouldDownloadWelcomeImg) {
                    downloadWelcomeImage(welcome.get(0));
                }

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int status, String exception) {
            }
        });
    }

    /**
     * Downloads the welcome image to StoragePaths.welcomeImagePath and records its source url in a
     * sibling version file. That file is written only in completed, so a failed or interrupted
     * download keeps the old record and the next boot tries again.
     */
    private void downloadWelcomeImage(final String welcome) {
        LogUtils.debug("WelcomeFragment", "downloadWelcomeImage welcome=" + welcome);
        final String versionFile = StoragePaths.welcomeImagePath + ".flyto_version";
        File file = new File(versionFile);
        String version = "";
        if (file.exists()) {
            version = IoUtils.readFile(file, "UTF-8");
        }
        // skip when the recorded welcome url is unchanged
        if (welcome.equals(version)) {
            return;
        }
        final File downloadVerFile = file;

        // Forced re-download fetches the image again even if a file already exists at the path.
        FileDownloader.getImpl().create(welcome)
                .setPath(StoragePaths.welcomeImagePath)
                .setCallbackProgressTimes(2)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtils.debug("WelcomeFragment", "downloadWelcomeImage completed");
                        IoUtils.writeFile(welcome, "UTF-8", downloadVerFile);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                })
                .start();
    }
}
