/*
 * Shows the installed app version and, when the update label is tapped, fetches the latest release
 * from the server and compares it with the installed version name. initViews writes the version
 * label once. The click handler stores the fetched release in latestRelease before any dialog is
 * shown, and upgradeListener later reads that field to start the APK download, so the download can
 * only follow a successful fetch. A forced release gets a dialog that cannot be cancelled; any
 * other newer release gets the same dialog in its normal, cancellable form.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.R;
import com.miroro.oasis.bean.ReleaseBean;
import com.miroro.oasis.bean.TipsInfo;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.toolkit.update.ApkUpdater;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.OnActionListener;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_about_version_name)
    TextView tvAboutVersionName;
    @BindView(R.id.tv_about_update)
    TextView tvAboutUpdate;
    private Context activityContext;
    private ReleaseBean latestRelease;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // activityContext keeps the activity for the HTTP callback and the upgrade listener, where
        // `this` is the anonymous class.
        activityContext = this;
        // A failure while reading package info is only printed, and the label keeps whatever text
        // the layout gave it.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            tvAboutVersionName.setText("V" + versionName);
            if (LogUtils.isEnabled()) {
                long versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                tvAboutVersionName.setText("V" + versionName + "." + versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * No extras are added; this activity reads nothing from its intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }


    @OnClick(R.id.tv_about_update)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_about_update:
                // The request is asynchronous and onError and onFinish do nothing, so a failed
                // fetch leaves the screen unchanged with no message to the user.
                MyHttpManager.getInstance().getRelease(new HttpCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject responseJson) {
                        try {
                            // Expects a body shaped like {"data":{"release":"..."}}, where release
                            // is a JSON string that JsonUtils turns into a ReleaseBean. A missing
                            // key throws JSONException, which is only printed.
                            JSONObject dataJson = responseJson.getJSONObject("data");
                            String release = dataJson.getString("release");

                            ReleaseBean releaseBean = JsonUtils.fromJson(release, ReleaseBean.class);
                            latestRelease = releaseBean;
                            // The installed version name goes first and the server version second.
                            // When the installed version is at least the released one, only a
                            // toast appears and no dialog is shown.
                            if (KasUtil.isVersionAtLeast(DensityUtils.getVersionName(ConfigManager.getApplication()), releaseBean.getVersion())) {
                                ToastUtils.showRes(activityContext, R.string.no_need_upgrade);
                            } else {
                                // Both branches pass the same title, text and listener. Only the
                                // dialog type differs: CANNOT_CANCEL for forced releases, NORMAL
                                // otherwise.
                                if (releaseBean.isForce()) {
                                    KasUtil.showBottomTipsDialog(getSupportFragmentManager(), getString(R.string.have_new_version), releaseBean.getExplain(),getString(R.string.upgrade_now) , TipsInfo.TIPS_TYPE.CANNOT_CANCEL, upgradeListener);
                                } else {
                                    KasUtil.showBottomTipsDialog(getSupportFragmentManager(), getString(R.string.have_new_version), releaseBean.getExplain(),getString(R.string.upgrade_now) , TipsInfo.TIPS_TYPE.NORMAL, upgradeListener);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the dialog's upgrade action fires. It needs latestRelease to have been set in
     * onSuccess. The cast holds because activityContext is this activity.
     */
    OnActionListener upgradeListener = new OnActionListener() {
        @Override
        public void onAction() {
            ApkUpdater.getInstance().downloadApk(((FragmentActivity) activityContext), latestRelease.getUrl(),latestRelease.getVersion());
        }
    };
}
