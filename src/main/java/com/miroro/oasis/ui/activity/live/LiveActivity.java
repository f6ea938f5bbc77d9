/*
 * Lets a logged-in user either record to a local MP4 file or push a live stream, using one record
 * button. When the views are set up it reads the saved login JSON, shows the avatar and name, and
 * stores the token in MyHttpManager.liveToken. It then asks the server for a push URL, stream,
 * room id and source id, and passes them to QosThread. A live start through UnityBridge begins QoS
 * reporting and marks the room online; stopping marks it offline. The local checkbox picks the
 * mode and is disabled while running. Tapping the avatar opens a phone login dialog, and closing
 * it reloads the user info.
 */
package com.miroro.oasis.ui.activity.live;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.miroro.media.live.LiveCallback;
import com.jalvebex.miroro.media.muxer.MuxerCallback;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends VoiceRecordActivity {

    @BindView(R.id.btn_record)
    CheckedTextView btnRecord;
    @BindView(R.id.iv_icon)
    FrescoThumbnailView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.cb_local)
    CheckBox cbLocal;
    /**
     * Filled by the push-URL response; an empty pushUrl blocks starting a live.
     */
    private String pushUrl;
    private JSONObject liveInfo;
    private String stream;
    private long roomId;
    private int liveSourceId;
    /**
     * A new instance is created each time a live reports onStart.
     */
    private QosThread qosThread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadUserInfo();
    }

    private void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadUserInfo() {
        // Always passes null, so the user info comes from the saved "loginUser" preference.
        applyUserInfo(null);
    }

    private void applyUserInfo(JSONObject data) {
        if (data == null) {
            String userInfo = (String) AppPrefs.getInstance().getObject("loginUser");
            if (!TextUtils.isEmpty(userInfo)) {
                try {
                    // If parsing fails, data stays null and the method returns without updating
                    // anything.
                    data = new JSONObject(userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (data == null)
            return;
        // Expects the shape {"data":{"user":{"avatar","nickname"},"token"}}.
        JSONObject dataObject = data.optJSONObject("data");
        JSONObject userObject = dataObject.optJSONObject("user");
        ivIcon.loadImage(userObject.optString("avatar"), R.drawable.default_avatar);
        tvName.setText(userObject.optString("nickname"));
        // The token is stored before the push-URL request below is sent.
        MyHttpManager.liveToken = dataObject.optString("token");

        MyHttpManager.getInstance().getRookiePushUrl(new HttpCallback() {

            @Override
            public void onSuccess(String response, JSONObject baseResult) {
                // Each reload, for example after the login dialog, overwrites these fields with
                // the latest response.
                liveInfo = baseResult.optJSONObject("data");
                stream = liveInfo.optString("stream");
                pushUrl = liveInfo.optString("pushUrl");
                roomId = liveInfo.optLong("roomId");
                liveSourceId = liveInfo.optInt("liveSourceId");
                showToast("更新推流地址");
                // Copies the same response into QosThread's shared report parameters.
                QosThread.setLiveParams(liveInfo);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int returnCode, String responseDesc) {
                showToast(responseDesc + "," + returnCode);
            }
        });
    }

    @OnClick(R.id.btn_record)
    public void onClickRecord(View view) {
        // A checked button means something is running, so a click stops it; otherwise a click
        // starts it.
        if (btnRecord.isChecked()) {
            stopRecordOrLive();
        } else {
            startRecordOrLive();
        }
    }


    @OnClick(R.id.iv_icon)
    public void onClickIcon(View view) {
        PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(this);
        phoneLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadUserInfo();
            }
        });
        phoneLoginDialog.show();
    }

    private void startRecordOrLive() {
        // The UI is locked first: the button shows running, the mode can't change and the screen
        // stays on.
        btnRecord.setChecked(true);
        cbLocal.setEnabled(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The checkbox is disabled until stop, so the stop branch reads the same state as this
        // start.
        if (cbLocal.isChecked()) {
            // The file is named from the current time in milliseconds and written in the external
            // storage root.
            File file = new File(Environment.getExternalStorageDirectory()
                    , "AV_" + System.currentTimeMillis() + ".mp4");
            UnityBridge.Ins().StartRecord(file.getAbsolutePath(), 540, 960, 2000000, 30, new MuxerCallback() {
                @Override
                public void onStarted() {

                }
                @Override
                public void onFinished(String path) {

                }
            }, new onFuncReturn() {
                @Override
                public void onReturn(String param) {
                    showToast("开始本地录制");
                }
            });
        } else {
            // With no push URL yet, for example when the request failed, the UI lock is undone and
            // nothing starts.
            if (TextUtils.isEmpty(pushUrl)) {
                ToastUtils.show(this, "push url is null");
                btnRecord.setChecked(false);
                cbLocal.setEnabled(true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            UnityBridge.Ins().StartLive(pushUrl, new LiveCallback() {
                @Override
                public void onStart() {
                    // reportStart also starts the new thread's periodic reports.
                    qosThread = new QosThread();
                    qosThread.reportStart(1, "", 1, 0, 0);
                }

                @Override
                public void onError(int type) {
                    // Only error type -1 stops the live; other types are ignored here.
                    if (type == -1) {
                        showToast("网络异常, 直播停止");
                        stopRecordOrLive();
                    }
                }

                @Override
                public void onStop() {
                    // reportEnd also stops this QosThread's looper.
                    qosThread.reportEnd(0, "", 1, 0, 0);
                }

                @Override
                public void onFrame(short clip_index) {

                }
            }, new onFuncReturn() {
                @Override
                public void onReturn(String param) {
                    showToast("开始本地录制");
                    // The room is marked online only after StartLive's return callback, using the
                    // roomId and liveSourceId from the push-URL response.
                    MyHttpManager.getInstance().onlineRoom(roomId, liveSourceId, new HttpCallback() {
                        @Override
                        public void onSuccess(String response, JSONObject baseResult) {
                            showToast("上线成功");
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(int returnCode, String responseDesc) {
                            showToast(responseDesc + "," + returnCode);
                        }
                    });
                }
            });
        }
    }

    private void stopRecordOrLive() {
        // The UI is unlocked, but the checkbox still holds the mode chosen at start, so the
        // matching stop branch runs.
        btnRecord.setChecked(false);
        cbLocal.setEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (cbLocal.isChecked()) {
            UnityBridge.Ins().StopRecord(new onFuncReturn() {
                @Override
                public void onReturn(String param) {
                    showToast("停止本地录制");
                }
            });
        } else {

            UnityBridge.Ins().StopLive(new onFuncReturn() {
                @Override
                public void onReturn(String param) {
                    showToast("停止本地录制");
                    // Marks the room offline after StartLive's stop returns; errors from this call
                    // are ignored.
                    MyHttpManager.getInstance().offlineRoom(roomId, new HttpCallback() {
                        @Override
                        public void onSuccess(String response, JSONObject baseResult) {
                            showToast("下线成功");
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(int returnCode, String responseDesc) {

                        }
                    });
                }
            });
        }
    }
}
