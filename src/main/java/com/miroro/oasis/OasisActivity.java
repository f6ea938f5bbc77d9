/*
 * Runs the app's main screen: a welcome fragment during start-up, then a five-page tab pager with
 * a bottom tab bar, laid over an embedded Unity player that draws the user's 3D avatar. onCreate
 * drops duplicate launcher starts. init() then runs background set-up on a worker thread: locale,
 * location, network receiver, advertising ID and a periodic heartbeat. startApp() swaps the
 * welcome fragment for the tab UI, but only once waitingWelcome is false. The inBackground and
 * waitingWelcome flags are kept in AppPrefs across recreation and decide whether start-up shows
 * the welcome screen, and whether teardown releases the global singletons. EventBus envelopes
 * drive login, logout, upgrade prompts and avatar scaling, and the Unity player follows the
 * activity lifecycle.
 */
package com.miroro.oasis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.miroro.oasis.bean.AvatarBeans.AvatarVideoRecordGuideEvent;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.bean.ReleaseBean;
import com.miroro.oasis.bean.TipsInfo;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.CodeBox;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.toolkit.device.GaidProvider;
import com.miroro.oasis.toolkit.update.ApkUpdater;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.ui.activity.adolescent.AdolescentRestrictActivity;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.AvatarVideoRecordGuideDialog;
import com.miroro.oasis.ui.dialog.Build3DAvatarTipslDialog;
import com.miroro.oasis.ui.fragment.HomePageFragment;
import com.miroro.oasis.ui.fragment.WelcomeFragment;
import com.miroro.oasis.ui.fragment.dynamic.MainDynamicFindFragment;
import com.miroro.oasis.ui.fragment.profile.PersonalHomepageFragment;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.CountryCodeManager;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.HomeTab;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DateUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.photoview.PhotoTransitioner;
import com.miroro.zues.widget.viewpager.KasViewPager;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.unity3d.player.UnityPlayer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.athena.ui.fragment.MainMessageFragment;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.hermes.EmojiParser;

/**
 * 主界面
 */
public class OasisActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Non-null only from the moment init() shows the welcome screen until startApp() removes it;
     * onSaveInstanceState treats a non-null value as "start-up not finished yet".
     */
    private WelcomeFragment welcomeFragment;
    /**
     * Maps pager position to tab type. It is the identity here, so position and tab id coincide.
     * Its length of 5 sets both the adapter's page count and the pager's offscreen limit.
     */
    private static final int[] tabOrder = {0, 1, 2, 3, 4};
    private RelativeLayout unityContainer;
    private HomeTab homeTab;
    private KasViewPager viewPager;
    private HomePageFragment homePageFragment;
    private MainMessageFragment messageFragment;
    private PersonalHomepageFragment personalFragment;
    private MainDynamicFindFragment dynamicFindFragment;
    private Gallery expandGallery;
    private AccountPresenter pushRegistrar;
    /**
     * Holds a tab type, not a pager position. dispatchTouchEvent reads it to route touches to the
     * home (0) or discover (3) fragment, and onTabSelected never stores 2 in it.
     */
    private int currentTab = 0;

    /**
     * True when the activity is recreated after start-up was interrupted. It makes init() skip the
     * welcome screen, and it makes uninitCoreIfIdle keep the global singletons alive. onResume and
     * the exit intent reset it to false.
     */
    private boolean inBackground = false;
    /**
     * While true, startApp() returns without building the UI.
     */
    private boolean waitingWelcome = false;
    private BroadcastReceiver networkReceiver;
    /**
     * Set only when onCreate gets past both duplicate-launch checks. onDestroy tests it so that a
     * finished duplicate does not release the Unity player and singletons that the running
     * instance still uses.
     */
    private boolean passedTaskChecks = false;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always counts as the first of a pair.
     */
    private long lastBackPressTime;
    /**
     * Time of the previous heartbeat. It is static, so the value is shared by every instance;
     * sendHeartbeat reports the gap in seconds and then overwrites it.
     */
    private static long lastHeartbeatTime;

    /**
     * Screen height in pixels; normalUnityHeight is this minus 130 dp. For example, a 2340 px
     * screen where 130 dp converts to 390 px gives 1950.
     */
    private int fullUnityHeight; //全屏Unity高度
    private int normalUnityHeight; //常规高度
    /**
     * Last size passed to scaleUnityPlayer, 0 until then. showUnityPlayer and
     * onScaledRoleGenerated re-enter scalable mode only when both values are positive.
     */
    private int unityDisplayWidth;
    private int unityDisplayHeight;

    /**
     * Static flag: set once onCreate passes the task checks, and cleared in that instance's
     * onDestroy.
     */
    public static boolean isAppRunning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bigwinner;
    }

    @Override
    protected void initViews() {
        homeTab = (HomeTab) findViewById(R.id.tabs);
        unityContainer = (RelativeLayout) findViewById(R.id.rl_unity_container);
        // Both heights are computed once from the screen size here and only logged below.
        fullUnityHeight = DensityUtils.getScreenSize(context).y;
        normalUnityHeight = fullUnityHeight - DensityUtils.dp2px(context, 130);
        LogUtils.debug(tag, "mFullUnityHeight=" + fullUnityHeight + ",mNormalUnityHeight=" + normalUnityHeight);
        // The homepage guide overlay is set up with the views, before the tabs exist.
        initGuide();
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(tag, "onCreate <-----");
        // The theme must be set before super.onCreate so the window and any inflated views pick it
        // up.
        setTheme(R.style.MyAppTheme);
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent on an activity that is not the task root means the app's task is
        // already running underneath. Finishing keeps a second main screen off the stack.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        Intent intent = getIntent();
        // BROUGHT_TO_FRONT on a launcher intent means an existing task was just brought forward,
        // so this new instance is redundant and finishes before any set-up.
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && 0 != (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            finish();
            return;
        }
        isAppRunning = true;
        passedTaskChecks = true;

        // A saved state means recreation. The flags come from AppPrefs rather than the bundle,
        // because onSaveInstanceState empties the bundle after super. A fresh start resets both
        // prefs to "foreground, waiting for welcome".
        if (null != savedInstanceState) {
            inBackground = AppPrefs.getInstance().isBackground();
            waitingWelcome = AppPrefs.getInstance().isWaitingWelcomeFinish();
        } else {
            AppPrefs.getInstance().setBackground(false);
            AppPrefs.getInstance().setWaitingWelcomeFinish(true);
        }
        init();
        LogUtils.debug(tag, "onCreate ----->");
    }

    /**
     * Registers for EventBus first, so envelopes posted while the background set-up runs can
     * already reach onMessageEvent. The push presenter is created once and reused.
     */
    private void init() {
        LogUtils.debug(tag, "init mbBackground=" + this.inBackground);
        EventBus.register(this);
        if (null == pushRegistrar) {
            pushRegistrar = new AccountPresenter(this);
        }
        // Fresh start: the welcome fragment covers android.R.id.content while initInBackground
        // runs on the IO thread without waiting. In this branch nothing here clears waitingWelcome
        // or calls startApp.
        if (!this.inBackground) {
            setWaitingWelcome(true);
            welcomeFragment = WelcomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, welcomeFragment).commitAllowingStateLoss();
            RxExecutor.post(compositeDisposable, EventThread.IO, () -> initInBackground());
        } else {
            // Recreated start: set-up runs on io() and the single empty emission hops to the main
            // thread. Login restore and UI building therefore happen only after set-up has
            // finished.
            compositeDisposable.add(Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    initInBackground();
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Clears the flag before startApp, which would otherwise return at
                            // once.
                            setWaitingWelcome(false);
                            // If there is no live session but a saved token exists, a token login
                            // is started, tagged with the source view and position values shown.
                            // With no token, the login stage is set to -1 before it is passed on.
                            if (!LoginManager.getInstance().isUserLoggedIn()) {
                                if (LoginManager.getInstance().hasLoginToken()) {
                                    String extra = KasUtil.toJsonString(new Object[]{"_fromView", "1", "_fromPos", "7"});
                                    LoginManager.getInstance().loginByToken(OasisActivity.this.context, extra);
                                } else {
                                    LoginManager.getInstance().setLoginStage(-1);
                                }
                            }
                            startApp(LoginManager.getInstance().getLoginStage());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failure in background set-up is only logged, so this path never
                            // reaches startApp.
                            LogUtils.error(tag, "", throwable);
                        }
                    }));
        }
    }

    /**
     * The home (0) and discover (3) fragments see every touch first; when one of them consumes it,
     * normal view dispatch is skipped. Any exception is printed and the touch is reported as not
     * handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (currentTab == 0 && null != homePageFragment && homePageFragment.handleTouch(ev)) {
                return true;
            }
            if (currentTab == 3 && null != dynamicFindFragment && dynamicFindFragment.handleTouch(ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing while the welcome screen is still pending. Otherwise it asks for permissions
     * with no follow-up action, removes the welcome fragment if it is still attached, and builds
     * the tab UI.
     */
    public void startApp(int loginStage) {
        LogUtils.debug(tag, "startApp <-----");
        if (waitingWelcome) {
            return;
        }

        requestPermissionsThen(null);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null != welcomeFragment && welcomeFragment.isAdded()) {
            ft.remove(welcomeFragment);
        }
        // AllowingStateLoss keeps the commit from throwing if state was already saved;
        // welcomeFragment is nulled either way, so onSaveInstanceState stops treating start-up as
        // unfinished.
        ft.commitAllowingStateLoss();
        welcomeFragment = null;

        initUiForTab(loginStage);
        LogUtils.debug(tag, "startApp ----->");
    }

    private void initUiForTab(int loginStage) {
        initUi();
    }

    /**
     * Builds the pager and tab bar, selects the stored tab and runs the once-a-day check. Touch is
     * disabled on the pager, so pages change only through the tab bar. The offscreen limit equals
     * the page count, which keeps every page alive.
     */
    private void initUi() {
        LogUtils.debug(tag, "initUI <-----");
        viewPager = (KasViewPager) findViewById(R.id.vp_main);
        viewPager.setTouchDisabled(true);
        viewPager.setOffscreenPageLimit(tabOrder.length);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        homeTab = (HomeTab) findViewById(R.id.tabs);
        homeTab.setPageListener(OasisActivity.this::onTabSelected);

        selectTab(currentTab);

        // Compares the stored yyyy-MM-dd string with today's. An empty value (first run) or a
        // different day calls onNewDay and stores today, so the hook fires at most once per
        // calendar day.
        String currentStr = AppPrefs.getInstance().getAdolescentModelShowDate();
        String dateStr = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
        if (TextUtils.isEmpty(currentStr) || !currentStr.equals(dateStr)) {
            this.onNewDay();
            AppPrefs.getInstance().setAdolescentModelShowDate(dateStr);
        }
        LogUtils.debug(tag, "initUI ----->");
    }

    /**
     * Tab bar callback. In adolescent mode only tabs 0 and 4 are allowed; any other tab shows the
     * restriction dialog and leaves currentTab unchanged. Tab 2 is an action, not a page: with
     * avatar adornment data it opens voice recording, otherwise it shows the 3D avatar tip dialog.
     */
    private void onTabSelected(int index) {
        if (AppPrefs.getInstance().isAdolescentMode() && index != 0 && index != 4) {
            KasUtil.showAdolescentRestrictDialog();
            return;
        }
        if (index == 0) {
            Analytics.getInstance().getTracker().onEvent("LIKE_TAB");
            viewPager.setCurrentItem(index);
        } else if (index == 1) {
            Analytics.getInstance().getTracker().onEvent("MESSAGE_TAB");
            viewPager.setCurrentItem(index);
            // messageFragment is the instance the adapter's getItem stores in that field.
            messageFragment.showChatPage();
        } else if (index == 4) {
            Analytics.getInstance().getTracker().onEvent("MINE_TAB");
            viewPager.setCurrentItem(index);
        } else if (index == 2) {
            Analytics.getInstance().getTracker().onEvent("ADD_TAB");
            if (null != LoginManager.getInstance().getUserInfo().mUserAdorn) {
                VoiceRecordActivity.startForVideoType(this, 1);
            } else {
                new Build3DAvatarTipslDialog().showDialog(getSupportFragmentManager());
            }
        } else if (index == 3) {
            viewPager.setCurrentItem(index);
        }
        // Tab 2 never becomes current, so after its action the previously shown page stays
        // selected.
        if (index != 2) {
            currentTab = index;
        }
    }

    /**
     * Maps the tab type to a position and highlights it in the bar. Only position 0 also moves the
     * pager and logs the home event; other positions change the bar alone.
     */
    public void selectTab(int index) {
        currentTab = index;
        int position = indexOfTab(currentTab);
        homeTab.selectTab(position);
        if (position == 0) {
            viewPager.setCurrentItem(position);
            Analytics.getInstance().getTracker().onEvent("LIKE_TAB");
        }
    }

    /**
     * The guide stays until the user taps its button; dismissGuide then hides it and records it as
     * done, so later launches skip it.
     */
    private void initGuide() {
        if (!AppPrefs.getInstance().isGuideHomepageDone()) {
            final ViewStub vsGuide = (ViewStub) findViewById(R.id.vs_guide_homepage);
            vsGuide.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_guide_i_know).setOnClickListener(v -> dismissGuide(vsGuide, v));
        }
    }

    private static void dismissGuide(ViewStub vsGuide, View v) {
        vsGuide.setVisibility(View.GONE);
        AppPrefs.getInstance().setGuideHomepageDone(true);
    }

    /**
     * Back first closes an open full-screen gallery by clicking its own back button. Otherwise the
     * first press, or any press more than 2000 ms after the last one, shows a toast and is
     * consumed. For example, a press at 10000 ms shows the toast, and one at 11500 ms (gap 1500)
     * falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (null != expandGallery && expandGallery.getVisibility() == View.VISIBLE) {
                expandGallery.findViewById(R.id.ivBack).performClick();
                return true;
            }
            long curr = System.currentTimeMillis();
            long interval = curr - lastBackPressTime;
            if (interval > 2000) {
                lastBackPressTime = curr;
                ToastUtils.show(context, getResources().getString(R.string.click_again_to_exit_app));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on a worker thread, from both start-up branches of init().
     */
    private void initInBackground() {
        LogUtils.debug(tag, "initInBackGround <-----");
        initBackgroundTasks();
        prepareDirectories();
        LogUtils.debug(tag, "initInBackGround ----->");
    }

    private void initBackgroundTasks() {
        // The language is always cached; a country is derived from the system only when no locale
        // has been stored.
        CountryCodeManager.getInstance(this.getApplicationContext()).cacheLanguage();
        if (TextUtils.isEmpty(AppPrefs.getInstance().getLocale())) {
            CountryCodeManager.getInstance(this.getApplicationContext()).initCountryFromSystem();
        }
        KasUtil.initGlobal();
        KasUtil.startLocationListening();

        //init NetReceiver
        this.registerNetworkReceiver();

        //load gaid
        RxExecutor.post(compositeDisposable, EventThread.NEW_THREAD, this::reportGaid);

        //Heartbeat
        lastHeartbeatTime = System.currentTimeMillis();
        // The baseline is set just before scheduling, so the first heartbeat measures from now
        // rather than from 0, which would report the whole epoch in seconds.
        RxExecutor.schedulePeriodically(compositeDisposable, EventThread.IO, 1, 60, TimeUnit.SECONDS, OasisActivity.this::sendHeartbeat);
    }

    /**
     * Runs on its own thread so the lookup does not hold up set-up. On an exception the http
     * manager keeps whatever gaid value it already had.
     */
    private void reportGaid() {
        try {
            MyHttpManager.getInstance().gaid = GaidProvider.getGaid(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(tag, "gaid=" + MyHttpManager.getInstance().gaid);
    }

    /**
     * Logs the gap since the previous beat in whole seconds (integer division, so 60500 ms reports
     * 60). In adolescent mode it also reports to the guardian endpoint.
     */
    private void sendHeartbeat() {
        final long curr = System.currentTimeMillis();
        long interval = (curr - lastHeartbeatTime) / 1000L;
        Analytics.getInstance().getTracker().onEvent("APP_HEARTBEAT",
                "FB_HB_INTERVAL", String.valueOf(interval));
        lastHeartbeatTime = curr;

        if (AppPrefs.getInstance().isAdolescentMode()) {
            MyHttpManager.getInstance().reportGuardian(new HttpCallback() {
                @Override
                public void onSuccess(String returnCode, JSONObject jResult) {
                    try {
                        JSONObject dataObj = jResult.getJSONObject("data");
                        boolean isOpenGuardian = dataObj.getBoolean("isOpenGuardian");
                        // The server's isOpenGuardian value overwrites the local mode, so the
                        // server can end the restrictions. A missing key is only printed and
                        // leaves the mode as it was.
                        AppPrefs.getInstance().setAdolescentMode(isOpenGuardian);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(int errNo, String message) {
                    // Error 800 opens the restriction screen with type 1 and error 801 with type
                    // 2, each over the current top activity with the server message. Other errors
                    // are ignored.
                    if (errNo == 800) {
                        AdolescentRestrictActivity.start(ActivityStack.getTopActivity(), 1, message);
                    } else if (errNo == 801) {
                        AdolescentRestrictActivity.start(ActivityStack.getTopActivity(), 2, message);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An "exitApp" intent forces a full shutdown. inBackground is cleared first so
        // uninitCoreIfIdle takes the full-release branch before the process is killed.
        String action = intent.getStringExtra("mainActivityAction");
        if ("exitApp".equals(action)) {
            inBackground = false;
            uninitCoreIfIdle();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Acts only while the welcome fragment is still set, that is, when start-up is interrupted. It
     * records background / not-waiting in AppPrefs for the next onCreate. The bundle is cleared
     * after super, so nothing saved in it survives; when the welcome fragment is null, nothing is
     * written at all.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.debug(tag, "onSaveInstanceState <-----");
        if (null != welcomeFragment) {
            inBackground = true;
            waitingWelcome = false;
            outState.putBoolean("background", inBackground);
            outState.putBoolean("waitingwelcomfinish", waitingWelcome);
            super.onSaveInstanceState(outState);
            outState.clear();
            AppPrefs.getInstance().setBackground(true);
            AppPrefs.getInstance().setWaitingWelcomeFinish(false);
        }

        LogUtils.debug(tag, "onSaveInstanceState ----->");
    }

    /**
     * Full release only when not in background; otherwise only the network receiver is dropped and
     * the global managers stay up.
     */
    private void uninitCoreIfIdle() {
        if (!inBackground) {
            uninitCore();
        } else if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void uninitCore() {
        LogUtils.debug(tag, "uninitCore <-----");
        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        globalRelease();
        LogUtils.debug(tag, "uninitCore ----->");
    }

    /**
     * Static teardown of app-wide managers: the Unity bridge, preferences (flushed before the
     * login reset), chat, emoji, http, config and updater. It then clears OasisAPP.mbInited and
     * cached data and asks the VM for a garbage collection.
     */
    public static void globalRelease() {
        LogUtils.debug("OasisActivity", "globalRelease ----->");
        UnityBridge.Uninit();
        AppPrefs.getInstance().flush();
        LoginManager.reset();
        LogUtils.debug("OasisActivity", "globalRelease -----1");
        ChatManager.release();
        LogUtils.debug("OasisActivity", "globalRelease -----2");
        EmojiParser.release();
        LogUtils.debug("OasisActivity", "globalRelease -----3");
        MyHttpManager.release();
        ConfigManager.release();
        ApkUpdater.getInstance().release();
        LogUtils.debug("OasisActivity", "globalRelease -----4");
        OasisAPP.mbInited = false;
        AppUtils.releaseCaches();
        System.gc();
        LogUtils.debug("OasisActivity", "globalRelease -----5");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The embedded Unity player does not get window events by itself, so focus changes are
        // forwarded.
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
        LogUtils.debug(tag, "UnityPlayer onWindowFocusChanged " + hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityBridge.Ins().GetUnityPlayer().start();
        LogUtils.debug(tag, "UnityPlayer start");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scalable mode is left before the player pauses.
        exitScalableMode();
        UnityBridge.Ins().GetUnityPlayer().pause();
        LogUtils.debug(tag, "UnityPlayer pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the player view if needed and resumes it. Clearing inBackground means a
        // later destroy will release the global managers.
        showUnityPlayer();
        LogUtils.debug(tag, "UnityPlayer resume");
        inBackground = false;
    }

    /**
     * An instance that finished during onCreate's checks only unregisters the tab bar; it must not
     * destroy the Unity player or the managers shared with the live instance.
     */
    @Override
    protected void onDestroy() {
        if (!passedTaskChecks) {
            if (null != homeTab) {
                homeTab.unregisterBus();
            }
            super.onDestroy();
            return;
        }
        isAppRunning = false;
        unregisterAndRelease();
        if (null != homeTab) {
            homeTab.unregisterBus();
        }
        UnityBridge.Ins().GetUnityPlayer().destroy();
        LogUtils.debug(tag, "UnityPlayer destroy");
        super.onDestroy();
    }

    private void unregisterAndRelease() {
        EventBus.unregister(this);
        uninitCoreIfIdle();
    }

    /**
     * Dispatches on envelope.code. 0: register push for the logged-in user. 1: logout, which
     * re-registers push with user 0, clears session data and the token, and returns to tab 0. 3:
     * finish. 8: upgrade prompt. 9: gender screen. 6: scalable mode with the stored size. Code 4
     * and unknown codes do nothing.
     */
    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        if (isFinishing()) {
            return;
        }
        if (envelope.code == 0) {
            if (null != pushRegistrar) {
                pushRegistrar.registerPush("pushRegister",
                        AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID),
                        OasisAPP.sJPush_RegistrationId,
                        MyHttpManager.deviceDs);
            }
        } else if (envelope.code == 1) {
            if (null != pushRegistrar) {
                pushRegistrar.registerPush("pushRegister",
                        0L,
                        OasisAPP.sJPush_RegistrationId,
                        MyHttpManager.deviceDs);
            }
            LoginManager.getInstance().clearUserInfo();
            AppPrefs.getInstance().logout();
            MyHttpManager.token = null;
            selectTab(0);
        } else if (envelope.code == 4) {
            // ignored
        } else if (envelope.code == 3) {
            finish();
        } else if (envelope.code == 8) {
            if (isFinishing()) {
                return;
            }
            final ReleaseBean bean = (ReleaseBean) envelope.payload;
            // A forced release shows the dialog with the cannot-cancel type; both variants start
            // the same download of the release URL and version.
            if (bean.isForce()) {
                KasUtil.showBottomTipsDialog(getSupportFragmentManager(), getString(R.string.have_new_version), bean.getExplain(), getString(R.string.upgrade_now), TipsInfo.TIPS_TYPE.CANNOT_CANCEL, () -> OasisActivity.this.startForcedUpgrade(bean));
            } else {
                KasUtil.showBottomTipsDialog(getSupportFragmentManager(), getString(R.string.have_new_version), bean.getExplain(), getString(R.string.upgrade_now), TipsInfo.TIPS_TYPE.NORMAL, () -> OasisActivity.this.startOptionalUpgrade(bean));
            }
        } else if (envelope.code == 9) {
            SetGenderActivity.start(context);
        } else if (envelope.code == 6) {
            MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
            if (userInfo == null) {
                return;
            }
            UnityBridge.Ins().StartScalableMode(userInfo.mUserID, unityDisplayWidth, unityDisplayHeight, json -> logScaleJson(json));
        }
    }

    private void startForcedUpgrade(ReleaseBean bean) {
        ApkUpdater.getInstance().downloadApk((FragmentActivity) context, bean.getUrl(), bean.getVersion());
    }

    private void startOptionalUpgrade(ReleaseBean bean) {
        ApkUpdater.getInstance().downloadApk((FragmentActivity) context, bean.getUrl(), bean.getVersion());
    }

    private void logScaleJson(String json) {
        LogUtils.debug(tag, "json=" + json);
    }

    @Subscribe
    public void onAvatarVideoRecordGuide(AvatarVideoRecordGuideEvent event) {
        new AvatarVideoRecordGuideDialog().showDialog(getSupportFragmentManager());
    }

    /**
     * Linear search of tabOrder; an unknown tab falls back to position 0.
     */
    private int indexOfTab(int tab) {
        int len = tabOrder.length;
        for (int i = 0; i < len; ++i) {
            if (tabOrder[i] == tab) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Positions at or beyond the array length fall back to the first tab type.
     */
    private int tabForPosition(int index) {
        if (index < tabOrder.length) {
            return tabOrder[index];
        }
        return tabOrder[0];
    }

    /**
     * Hands the pager fragments that the activity also keeps in its fields, so touch routing and
     * tab actions can reach them. Each is created once and reused.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            if (position >= 0 && position < tabOrder.length) {
                switch (tabOrder[position]) {
                    case 0: {
                        if (null == homePageFragment) {
                            homePageFragment = HomePageFragment.newInstance();
                        } else {
                            // A reused fragment that is still attached is removed before being
                            // returned, because the pager will add it again and adding an attached
                            // fragment throws.
                            if (homePageFragment.isAdded()) {
                                fragmentManager.beginTransaction().remove(homePageFragment).commitAllowingStateLoss();
                            }
                        }
                        return homePageFragment;
                    }
                    case 1: {
                        if (null == messageFragment) {
                            messageFragment = MainMessageFragment.newInstance(null, null);
                        } else {
                            if (messageFragment.isAdded()) {
                                fragmentManager.beginTransaction().remove(messageFragment).commitAllowingStateLoss();
                            }
                        }
                        return messageFragment;
                    }
                    case 3: {
                        if (null == dynamicFindFragment) {
                            dynamicFindFragment = new MainDynamicFindFragment();
                        } else {
                            if (dynamicFindFragment.isAdded()) {
                                // This case removes synchronously with commitNow; the other cases
                                // only schedule their removal.
                                fragmentManager.beginTransaction().remove(dynamicFindFragment).commitNowAllowingStateLoss();
                            }
                        }
                        return dynamicFindFragment;
                    }
                    case 4: {
                        // Arguments are fixed when the fragment is first created: "canback" is
                        // false, and a uid is added only if a user is logged in at that moment.
                        if (null == personalFragment) {
                            personalFragment = new PersonalHomepageFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("canback", false);
                            if (LoginManager.getInstance().isUserLoggedIn()) {
                                args.putLong("uid", AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
                            }
                            personalFragment.setArguments(args);
                        } else {
                            if (personalFragment.isAdded()) {
                                fragmentManager.beginTransaction().remove(personalFragment).commitAllowingStateLoss();
                            }
                        }
                        return personalFragment;
                    }
                    // Type 2 is the action tab and gets a blank placeholder page.
                    default: {
                        return new Fragment();
                    }
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabOrder.length;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps currentTab in step with the pager by converting position to tab type.
     */
    @Override
    public void onPageSelected(int i) {
        LogUtils.verbose(tag, "onPageSelected position = " + i);
        int type = tabForPosition(i);
        if (currentTab != type) {
            currentTab = type;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * If a plain file exists at the flyto path, it is deleted; the download directory is created
     * if missing. The return values are ignored.
     */
    private void prepareDirectories() {
        File f = new File(StoragePaths.flytoDir);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
        f = new File(StoragePaths.downloadDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Registers once. On each connectivity broadcast it reads the wifi and mobile states into
     * ConfigManager; a null NetworkInfo leaves that flag as it was. Only a change in either flag
     * posts CodeBox(1), refreshes IM, releases chat and reconnects. For example, wifi dropping
     * while mobile stays connected releases chat and reconnects at once, if a user is logged in.
     */
    private void registerNetworkReceiver() {
        if (null == networkReceiver) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //track wifi and mobile connectivity changes
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager connectMgr = (ConnectivityManager) context
                                .getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetInfo = connectMgr
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobNetInfo = connectMgr
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        LogUtils.debug(tag, "check network, start");
                        boolean wifiFlag = ConfigManager.getInstance().wifi;
                        boolean gprsFlag = ConfigManager.getInstance().gprs;
                        if (wifiNetInfo != null) {
                            LogUtils.debug(tag, "wifiNetInfo.............. state=" + wifiNetInfo.getState());
                            if (NetworkInfo.State.CONNECTED == wifiNetInfo.getState()) {
                                ConfigManager.getInstance().wifi = true;
                            } else {
                                ConfigManager.getInstance().wifi = false;
                            }
                        }
                        if (mobNetInfo != null) {
                            LogUtils.debug(tag, "mobNetInfo.............. state=" + mobNetInfo.getState());
                            if (NetworkInfo.State.CONNECTED == mobNetInfo.getState()) {
                                ConfigManager.getInstance().gprs = true;
                            } else {
                                ConfigManager.getInstance().gprs = false;
                            }
                        }
                        LogUtils.debug(tag, "check network, wifi state="
                                + ConfigManager.getInstance().wifi + ", mobNet state=" + ConfigManager.getInstance().gprs);

                        if (wifiFlag != ConfigManager.getInstance().wifi
                                || gprsFlag != ConfigManager.getInstance().gprs) {
                            EventBus.post(new CodeBox(1));
                            ImCallbacks.NOTIFY.notifyRefresh();
                            ChatManager.release();
                            if ((ConfigManager.getInstance().wifi || ConfigManager.getInstance().gprs) && LoginManager.getInstance().isUserLoggedIn()) {
                                KasUtil.connectIM();
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Hook called from initUi at most once per calendar day.
     */
    public void onNewDay() {
    }

    /**
     * An empty list shows nothing; so does a layout without the content or gallery views. The
     * stored expandGallery is what onKeyDown checks to close the gallery on back.
     */
    public void showGallery(List<?> datas, int pos, View srcView, boolean addIcBtn) {
        if (datas.isEmpty()) {
            return;
        }
        final View view = findViewById(R.id.content);
        expandGallery = (Gallery) findViewById(R.id.expand_image);
        if (view == null || expandGallery == null) {
            return;
        }
        PhotoTransitioner transition = new PhotoTransitioner(view, expandGallery);
        transition.setFullScreen(true);
        transition.openFromView(srcView, addIcBtn);
        expandGallery.setData(datas, datas, transition, 1, null, pos, false, false);
        expandGallery.setFullscreen(true);
        expandGallery.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showGallery, but it passes the action callback and true for the two final flags
     * instead of null and false.
     */
    public void showGalleryWithCallback(List<?> datas, int pos, View srcView,
                                        boolean addIcBtn, Gallery.ActionListener callback) {
        if (datas.isEmpty()) {
            return;
        }
        final View view = findViewById(R.id.content);
        expandGallery = (Gallery) findViewById(R.id.expand_image);
        if (view == null || expandGallery == null) {
            return;
        }
        PhotoTransitioner transition = new PhotoTransitioner(view, expandGallery);
        transition.setFullScreen(true);
        transition.openFromView(srcView, addIcBtn);
        expandGallery.setData(datas, datas, transition, 1, callback, pos, true, true);
        expandGallery.setFullscreen(true);
        expandGallery.setVisibility(View.VISIBLE);
    }

    public void setWaitingWelcome(boolean waiting) {
        waitingWelcome = waiting;
    }

    @Override
    protected void onBeforeCreate() {
        // Below Android P (API 28) the fullscreen flag is cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Resumes the player. If its view already sits in unityContainer, it only re-applies scalable
     * mode when a size is known. Otherwise it detaches the view from any old parent, adds it here
     * and arranges role generation.
     */
    private void showUnityPlayer() {
        LogUtils.debug(tag, "showUnityPlayer <-----");
        UnityPlayer player = UnityBridge.Ins().GetUnityPlayer();
        player.resume();
        ViewParent playerParent = player.getView().getParent();
        if (null != playerParent) {
            if (playerParent == unityContainer) {
                if (unityDisplayWidth > 0 && unityDisplayHeight > 0) {
                    UnityBridge.Ins().StartScalableMode(LoginManager.getInstance().getUserInfo().mUserID, unityDisplayWidth, unityDisplayHeight, json -> logShowJson(json));
                }
                return;
            } else {
                ((ViewGroup) playerParent).removeAllViews();
            }
        }
        unityContainer.addView(player.getView());
        player.requestFocus();
        LogUtils.debug(tag, "UnityPlayer requestFocus");
        // If the scene is not ready yet, the listener generates the role later. If it is ready,
        // the check below generates it now with the scaled callback.
        UnityBridge.Ins().AddOnSceneReadyListener(() -> generateRoleWhenReady());

        if (UnityBridge.Ins().isSceneReady()) {
            LogUtils.debug(tag, "own=" + AvatarResDownloadManager.getInstance().isReady() + ",baseres=" + AvatarResDownloadManager.getInstance().isBaseResReady());
            if (AvatarResDownloadManager.getInstance().isReady() && AvatarResDownloadManager.getInstance().isBaseResReady()) {
                UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, LoginManager.getInstance().getUserInfo().mGender == 0, (json) -> onScaledRoleGenerated(json));
            }
        }
        LogUtils.debug(tag, "showUnityPlayer ----->");
    }

    private void logShowJson(String json) {
        LogUtils.debug(tag, "json=" + json);
    }

    /**
     * Generates the avatar only when both the user's and the base resources are downloaded;
     * otherwise nothing happens.
     */
    private void generateRoleWhenReady() {
        if (AvatarResDownloadManager.getInstance().isReady() && AvatarResDownloadManager.getInstance().isBaseResReady()) {

            UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive,
                    LoginManager.getInstance().getUserInfo().mGender == 0,
                    (json) -> {
                        onRoleGenerated(json);
                    });
        }
    }

    /**
     * After generation it resets the role, points the camera at the full body, enters normal mode
     * and applies each pet. A null pet list skips the pets; mUserAdorn itself is read without a
     * check.
     */
    private void onRoleGenerated(String json) {
        LogUtils.debug(tag, "GenerateRole json" + json);
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        UnityBridge.Ins().ResetRoleState(userInfo.mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().ToogleCamPose(userInfo.mUserID, RoleCameraLookDirection.Full);
        UnityBridge.Ins().DoAction(userInfo.mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        if (userInfo.mUserAdorn.getUserPetList() != null) {
            for (UserPet userPet : userInfo.mUserAdorn.getUserPetList()) {
                UnityBridge.Ins().ApplyPet(userInfo.mUserID, userPet.getPet().getExtraConfig().getRelativePath(),
                        userPet.getPet().getId(), petJson -> onPetApplied(petJson));
            }
        }
    }

    private void onPetApplied(String json) {
        LogUtils.debug(tag, "ApplyPet json" + json);
    }

    /**
     * Same steps as onRoleGenerated, preceded by re-entering scalable mode when a display size has
     * been stored.
     */
    private void onScaledRoleGenerated(String json) {
        LogUtils.debug(tag, "GenerateRole2 json" + json);
        if (unityDisplayWidth > 0 && unityDisplayHeight > 0) {
            UnityBridge.Ins().StartScalableMode(LoginManager.getInstance().getUserInfo().mUserID, unityDisplayWidth,unityDisplayHeight, (scaleJson) -> logScaledJson(scaleJson));
        }
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        UnityBridge.Ins().ResetRoleState(userInfo.mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
        UnityBridge.Ins().ToogleCamPose(userInfo.mUserID, RoleCameraLookDirection.Full);
        UnityBridge.Ins().DoAction(userInfo.mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
        if (userInfo.mUserAdorn.getUserPetList() != null) {
            for (UserPet userPet : userInfo.mUserAdorn.getUserPetList()) {
                UnityBridge.Ins().ApplyPet(userInfo.mUserID, userPet.getPet().getExtraConfig().getRelativePath(),
                        userPet.getPet().getId(), petJson -> onScaledPetApplied(petJson));
            }
        }
    }

    private void logScaledJson(String json) {
        LogUtils.debug(tag, "json=" + json);

    }

    private void onScaledPetApplied(String json) {
        LogUtils.debug(tag, "ApplyPet json" + json);
    }


    /**
     * Hiding slides the bar down 55 dp in 100 ms and keeps the offset, then sets its height to 0
     * at the end so the space is freed. Showing restores the 49 dp height first, then slides it
     * back up after a 300 ms delay.
     */
    public void animateTabBar(boolean hide) {
        if (hide) {
            Animation a = new TranslateAnimation(0, 0, 0, DensityUtils.dp2px(context, 55));
            a.setDuration(100);
            a.setFillAfter(true);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup.LayoutParams layoutParams = homeTab.getLayoutParams();
                    layoutParams.height = 0;
                    homeTab.setLayoutParams(layoutParams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            homeTab.startAnimation(a);
        } else {
            Animation a = new TranslateAnimation(0, 0, DensityUtils.dp2px(context, 55), 0);
            a.setDuration(100);
            a.setFillAfter(true);
            ViewGroup.LayoutParams layoutParams = homeTab.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 49);
            homeTab.setLayoutParams(layoutParams);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            a.setStartOffset(300);
            homeTab.startAnimation(a);
        }
    }

    /**
     * The size is stored before the user check, so showUnityPlayer can reuse it even when no user
     * info exists yet.
     */
    public void scaleUnityPlayer(int width, final int height) {
        unityDisplayWidth = width;
        unityDisplayHeight = height;
        LogUtils.debug(tag, "scaleUnityPlayer mUnityDisplayWidth = " + width + ",mUnityDisplayHeight=" + height);
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        UnityBridge.Ins().StartScalableMode(userInfo.mUserID, width, height, (json -> logScaleResultJson(json)));
    }

    private void logScaleResultJson(String json) {
        LogUtils.debug(tag, "json=" + json);
    }

    private void logExitJson(String json) {
        LogUtils.debug(tag, "json=" + json);
    }

    /**
     * Called from onPause, so the player always leaves scalable mode before it pauses.
     */
    private void exitScalableMode() {
        UnityBridge.Ins().ExitScalableMode((json -> logExitJson(json)));
    }

}
