/*
 * Composes a post from text (the counter shows length out of 200), an optional topic and at most
 * one kind of media: up to nine images, one recorded audio clip or one video. Static launchers put
 * extras into an Intent, and handleIntentData turns those extras into field state and visible
 * areas, both on creation and on each new intent. Add buttons, picker dialogs and delete
 * confirmations change the shared media fields, then call updateLayoutState so the publish button
 * and counter position follow them. Publishing hands the collected data to the presenter, which
 * calls back showTopicList when topics load and showPublishSuccess when a post is accepted.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.gallery.GalleryLauncher;
import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.GetDynamicTopicListResponse;
import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.bean.ImageInfo;
import com.miroro.oasis.bean.VideoInfo;
import com.miroro.oasis.event.dynamic.Vacant;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.DynamicPublishContract;
import com.miroro.oasis.mvp.presenter.DynamicPublishPresenter;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.dialog.AudioRecordDialog;
import com.miroro.oasis.ui.dialog.DynamicPictureSelectDialog;
import com.miroro.oasis.ui.dialog.DynamicTopicSelectDialog;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.UriUtils;
import com.miroro.zues.utils.VideoUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.gallery.GalleryImageItem;
import com.miroro.zues.widget.gallery.GalleryItem;
import com.miroro.zues.widget.kpswitch.util.KPSwitchHandler;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.miroro.zues.widget.photoview.PhotoTransitioner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;

/**
 * 动态发布页
 */
public class DynamicPublishActivity extends BaseMvpActivity implements DynamicPublishContract.View2 {

    /**
     * Header buttons. The publish button is enabled only while hasContent is true, as recomputed
     * in updateLayoutState.
     */
    private ImageView backButton;
    private TextView publishButton;

    /**
     * Text body and its live counter. The counter text and colour are updated on every text
     * change.
     */
    private EditText contentEdit;
    private TextView contentLength;

    /**
     * Audio preview views. The play-status icon and the seconds label are switched by
     * mediaPlayListener and by the 500 ms timer.
     */
    private View audioArea;
    private ImageView audioPlayStatus;
    private ImageView audioPlayAnim;
    private TextView audioSeconds;
    private ImageView audioDelete;

    /**
     * Image grid with three columns. The adapter's data list holds the chosen images, plus a
     * trailing null entry that renders as the "add" tile while there are fewer than nine images.
     */
    private RecyclerView imagesRecycler;
    private CommonRecyclerViewAdapter<ImageInfo> imageAdapter;

    /**
     * Video preview. It is shown and sized by showVideoArea and hidden again when the video is
     * deleted.
     */
    private View videoArea;
    private ImageView videoDelete;
    private FrescoThumbnailView videoThumbnail;

    /**
     * Bar of add-media buttons. Its bottom margin follows the soft keyboard height, so the bar
     * sits just above the keyboard.
     */
    private View mediaSelectArea;
    private ImageView audioAdd;
    private ImageView pictureAdd;
    private ImageView videoAdd;

    /**
     * Topic row. The delete icon is visible only while a topic is selected.
     */
    private View topicArea;
    private TextView topicTitle;
    private ImageView topicDelete;

    /**
     * Handle returned by KeyboardUtil.attach. It is kept so that onStop can detach the same
     * listener when the activity finishes.
     */
    private KPSwitchHandler keyboardListener;

    /**
     * The chosen video, or null. When non-null it blocks adding images or audio, and it selects
     * the video branch of publishing.
     */
    private VideoInfo videoInfo;

    /**
     * Selected topic, or null. When null, publishing sends topic id -1.
     */
    private Topic topic;
    /**
     * Path of the recorded audio file. An empty or null value means there is no audio, which is
     * what the TextUtils.isEmpty checks rely on.
     */
    private String audioPath;
    /**
     * Clip length as given by the recorder or the intent extra. It is shown with a seconds mark
     * and cast to int when publishing.
     */
    private long audioDuration;

    /**
     * Player component, obtained lazily on the first play and released in onStop only when the
     * activity is finishing.
     */
    private AudioPlayer mediaPlayer;
    // 音频播放计时器
    private Disposable timerDisposable;
    /**
     * Keeps the audio preview in step with playback: the playing icon and the running timer on
     * start, the idle icon and a stopped timer on stop. Nothing happens on completion.
     */
    private AudioPlayer.MediaPlayListener mediaPlayListener = new AudioPlayer.MediaPlayListener() {
        @Override
        public void onPlayStart(long duration) {
            audioPlayStatus.setImageResource(R.drawable.ic_dynamic_item_audio_playing);
            startAudioTimer();
        }

        @Override
        public void onPlayStop() {
            audioPlayStatus.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
            stopAudioTimer();
        }

        @Override
        public void onPlayComplete() {
        }
    };

    /**
     * Full-screen gallery view that was last opened by showGallery. onBackPressed checks it so
     * that Back closes the gallery before leaving the page.
     */
    private Gallery expandGallery;

    @Nullable
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, DynamicPublishActivity.class);
        context.startActivity(starter);
    }

    /**
     * The topic is read back from the "data_topic" extra in handleIntentData and shown as the
     * preselected topic.
     */
    public static void startWithTopic(Context context, Topic topic) {
        Intent starter = new Intent(context, DynamicPublishActivity.class);
        starter.putExtra("data_topic", topic);
        context.startActivity(starter);
    }

    /**
     * Fetches the timeline topic list before opening the page, so the image can arrive with a
     * matching topic already selected. The loading dialog is shown and dismissed only when the
     * context is a FragmentActivity.
     */
    public static void startWithImage(Context context, ImageInfo imageInfo) {
        if (context instanceof FragmentActivity) {
            GlobalProgressDialog.showLoading(((FragmentActivity) context).getSupportFragmentManager());
        }
        //拿到话题列表后再跳转页面
        MyHttpManager.getInstance().getTimelineTopics(new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject rawData) {
                if (context instanceof FragmentActivity) {
                    GlobalProgressDialog.dismissProgress();
                }

                // Looks for the first non-null topic whose title equals the fixed title literal.
                // If none matches, topic stays null and the page opens without a preselected
                // topic.
                Topic topic = null;
                GetDynamicTopicListResponse response = JsonUtils.fromJson(data, GetDynamicTopicListResponse.class);
                if (response != null && response.getData() != null) {
                    for (Topic item : response.getData()) {
                        if (item != null && "我的形象秀".equals(item.getTitle())) {
                            topic = item;
                            break;
                        }
                    }

                    Intent starter = new Intent(context, DynamicPublishActivity.class);
                    starter.putExtra("data_image", imageInfo);
                    starter.putExtra("data_topic", topic);
                    context.startActivity(starter);
                } else {
                    // A response that cannot be parsed, or that has no data list, is reported
                    // through onError with code 0, which shows the message as a toast.
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtils.show(context, msg);
                if (context instanceof FragmentActivity) {
                    GlobalProgressDialog.dismissProgress();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same flow as startWithImage, but it puts the video into "data_video" instead of an image.
     */
    public static void startWithVideo(Context context, VideoInfo videoInfo) {
        if (context instanceof FragmentActivity) {
            GlobalProgressDialog.showLoading(((FragmentActivity) context).getSupportFragmentManager());
        }
        //拿到话题列表后再跳转页面
        MyHttpManager.getInstance().getTimelineTopics(new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject rawData) {
                if (context instanceof FragmentActivity) {
                    GlobalProgressDialog.dismissProgress();
                }

                Topic topic = null;
                GetDynamicTopicListResponse response = JsonUtils.fromJson(data, GetDynamicTopicListResponse.class);
                if (response != null && response.getData() != null) {
                    for (Topic item : response.getData()) {
                        if (item != null && "我的形象秀".equals(item.getTitle())) {
                            topic = item;
                            break;
                        }
                    }

                    Intent starter = new Intent(context, DynamicPublishActivity.class);
                    starter.putExtra("data_video", videoInfo);
                    starter.putExtra("data_topic", topic);
                    context.startActivity(starter);
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtils.show(context, msg);
                if (context instanceof FragmentActivity) {
                    GlobalProgressDialog.dismissProgress();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Passes the duration as an int under "data_audio_path_duration". handleIntentData reads it
     * back with getIntExtra and a default of 0. The music extra is read only at publish time, by
     * the type-1 topic branch.
     */
    public static void startWithAudio(Context context, Topic topic, String audioPath, int audioDuration, Music music) {
        Intent starter = new Intent(context, DynamicPublishActivity.class);
        starter.putExtra("data_topic", topic);
        starter.putExtra("data_audio_path", audioPath);
        starter.putExtra("data_audio_path_duration", audioDuration);
        starter.putExtra("data_music", music);
        context.startActivity(starter);
    }

    /**
     * Replaces the stored intent before handleIntentData runs, because that method always reads
     * getIntent(). New extras then add to the current state: an image is appended to the grid, and
     * audio, video or topic replace the current ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentData();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_dynamic_publish_back);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        publishButton = findViewById(R.id.tv_dynamic_publish);
        publishButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Topic id -1 stands for no topic. Media takes priority over text-only publishing,
                // and images are checked before audio and video. The add buttons allow only one
                // media kind at a time.
                long topicId = topic == null ? -1L : topic.getId();
                String content = contentEdit.getText().toString();

                if (hasMedia()) {
                    if (imageAdapter.getItemCount() > 0) {
                        List<ImageInfo> imageInfoList = imageAdapter.getData();
                        // If the last entry is the null "add" placeholder, it is cut off with
                        // subList so that only real images are sent. When the grid is full at nine
                        // images there is no placeholder, and the whole list is sent.
                        if (imageInfoList.get(imageAdapter.getItemCount() - 1) == null) {
                            ((DynamicPublishContract.Presenter) presenter).publishImageDynamic(topicId, content, imageInfoList.subList(0, imageInfoList.size() - 1));
                        } else {
                            ((DynamicPublishContract.Presenter) presenter).publishImageDynamic(topicId, content, imageAdapter.getData());
                        }
                    } else if (!TextUtils.isEmpty(audioPath)) {
                        // A type-1 topic publishes through the music audio call, with the music id
                        // taken from the launching intent. The id is -1 when no music extra is
                        // present. Any other topic, or none (id -1), goes through the plain audio
                        // call.
                        if (topic != null && topic.getType() == 1) {
                            Music music = (Music) getIntent().getSerializableExtra("data_music");
                            ((DynamicPublishContract.Presenter) presenter).publishMusicAudioDynamic(topicId, content, audioPath, (int) audioDuration, music == null ? -1L : music.getId());
                        } else {
                            ((DynamicPublishContract.Presenter) presenter).publishAudioDynamic(topicId, content, audioPath, (int) audioDuration);
                        }
                    } else if (videoInfo != null) {
                        ((DynamicPublishContract.Presenter) presenter).publishVideoDynamic(topicId, content, videoInfo);
                    }
                } else {
                    ((DynamicPublishContract.Presenter) presenter).publishTextDynamic(topicId, content);
                }
            }
        });

        contentEdit = findViewById(R.id.et_dynamic_text_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the publish button and counter position on every edit, so that text
                // alone can enable publishing.
                updateLayoutState();
                contentLength.setText(s.length() + "/200");
                // The counter turns red only at exactly 200 characters, and grey for any other
                // length.
                if (s.length() == 200) {
                    contentLength.setTextColor(Color.parseColor("#FF5959"));
                } else {
                    contentLength.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentLength = findViewById(R.id.tv_dynamic_text_content_length);

        audioArea = findViewById(R.id.view_dynamic_audio_area);
        audioArea.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                playAudio();
            }
        });
        audioPlayStatus = findViewById(R.id.iv_dynamic_audio_play_status);
        audioPlayAnim = findViewById(R.id.iv_dynamic_audio_play_anim);
        audioSeconds = findViewById(R.id.tv_dynamic_audio_seconds);
        audioDelete = findViewById(R.id.iv_dynamic_audio_delete);
        audioDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Audio is removed only after the user confirms in the dialog. deleteAudio also
                // deletes the recorded file from disk.
                confirmDelete(new ConfirmAction() {
                    @Override
                    public void onConfirm() {
                        deleteAudio();
                    }
                });
            }
        });

        imagesRecycler = findViewById(R.id.rv_dynamic_images);
        imagesRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // A single click handler serves all tiles. A null item (the "add" tile) opens the picker.
        // For a real image, the delete icon removes it and the picture opens the full-screen
        // gallery.
        imageAdapter = new CommonRecyclerViewAdapter<ImageInfo>(R.layout.item_dynamic_publish_image,
                (v, position) -> {
                    ImageInfo imageInfo = imageAdapter.getItem(position);
                    if (imageInfo == null) {
                        pickImages();
                    } else if (v.getId() == R.id.iv_dynamic_publish_image_delete) {
                        List<ImageInfo> datas = imageAdapter.getData();
                        // After the removal, the trailing placeholder is restored to match the new
                        // count. Example: with 9 images there is no placeholder; deleting one
                        // leaves 8 with a non-null last entry, so a null is appended. If only the
                        // placeholder is left, the list is cleared so the grid disappears and
                        // hasMedia becomes false.
                        datas.remove(position);

                        if (datas.size() == 1 && datas.get(0) == null) {
                            datas.clear();
                            imageAdapter.notifyDataSetChanged();
                        } else if (datas.get(datas.size() - 1) != null) {
                            datas.add(null);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            imageAdapter.notifyDataSetChanged();
                        }
                        updateLayoutState();
                    } else if (v.getId() == R.id.fiv_dynamic_publish_image) {
                        openImageGallery(position, v);
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, ImageInfo model) {
                FrescoThumbnailView imageView = (FrescoThumbnailView) holder.getView(R.id.fiv_dynamic_publish_image);
                if (model == null) {
                    imageView.loadResource(R.drawable.ic_dynamic_image_list_add);
                    holder.setVisible(false, R.id.iv_dynamic_publish_image_delete);
                } else {
                    if (!TextUtils.isEmpty(model.getImagePath())) {
                        imageView.loadImage(model.getImagePath(), R.drawable.default_list_icon);
                    } else if (!TextUtils.isEmpty(model.getImageUrl())) {
                        imageView.loadImage(model.getImageUrl(), R.drawable.default_list_icon);
                    }
                    holder.setVisible(true, R.id.iv_dynamic_publish_image_delete);
                    // Only real image tiles register these two views as click targets, which lets
                    // the adapter's handler tell delete from preview by view id.
                    holder.bindClickListeners(new int[]{R.id.iv_dynamic_publish_image_delete, R.id.fiv_dynamic_publish_image});
                }
            }
        };
        imagesRecycler.setAdapter(imageAdapter);

        videoArea = findViewById(R.id.view_dynamic_video_area);
        videoArea.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openVideoGallery(videoArea);
            }
        });
        videoThumbnail = findViewById(R.id.fiv_dynamic_video_thumbnail);
        videoDelete = findViewById(R.id.iv_dynamic_video_delete);
        videoDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmDelete(new ConfirmAction() {
                    @Override
                    public void onConfirm() {
                        // Clearing the field before hiding the area matters, because
                        // updateLayoutState and hasMedia read videoInfo to decide the button state
                        // and counter position.
                        videoInfo = null;
                        hideVideoArea();
                    }
                });
            }
        });

        mediaSelectArea = findViewById(R.id.view_dynamic_media_content_select_area);
        audioAdd = findViewById(R.id.iv_dynamic_audio_add);
        audioAdd.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Audio is refused if any image tile or a video exists. The picture and video
                // buttons below apply the matching rules, which keeps a single media kind per
                // post.
                if (imageAdapter.getItemCount() > 0 || videoInfo != null) {
                    ToastUtils.showRes(DynamicPublishActivity.this, R.string.dynamic_add_audio_error_tip);
                    return;
                }
                showAudioRecordDialog();
            }
        });
        pictureAdd = findViewById(R.id.iv_dynamic_picture_add);
        pictureAdd.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!TextUtils.isEmpty(audioPath) || videoInfo != null) {
                    ToastUtils.showRes(DynamicPublishActivity.this, R.string.dynamic_add_image_error_tip);
                    return;
                }
                pickImages();
            }
        });
        videoAdd = findViewById(R.id.iv_dynamic_video_add);
        videoAdd.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (imageAdapter.getItemCount() > 0 || !TextUtils.isEmpty(audioPath)) {
                    ToastUtils.showRes(DynamicPublishActivity.this, R.string.dynamic_add_video_error_tip);
                    return;
                }
                pickVideo();
            }
        });

        topicArea = findViewById(R.id.view_dynamic_topic_area);
        topicArea.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((DynamicPublishContract.Presenter) presenter).loadTopicList();
            }
        });
        topicTitle = findViewById(R.id.tv_dynamic_topic_title);
        topicDelete = findViewById(R.id.iv_dynamic_topic_delete);
        topicDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Clears only the topic and resets the title text. Publishing afterwards sends
                // topic id -1.
                topic = null;
                topicTitle.setText(R.string.dynamic_select_topic);
                topicDelete.setVisibility(View.GONE);
            }
        });

        // Keyboard visibility changes drive adjustBottomMargin, which moves the media bar.
        keyboardListener = KeyboardUtil.attach(this, null, isShowing -> adjustBottomMargin(isShowing), true);

        // An external exit signal closes this page through finish, without the unsaved-content
        // prompt in onBackPressed.
        KasUtil.registerExitCallback(context, () -> exitActivity());
    }

    /**
     * Lifts the media bar by the measured keyboard height while the keyboard is shown, and puts it
     * back to margin 0 when the keyboard hides.
     */
    private void adjustBottomMargin(boolean isShowing) {
        if (isShowing) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaSelectArea.getLayoutParams();
            params.bottomMargin = KeyboardUtil.getKeyboardHeight(this);
            mediaSelectArea.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaSelectArea.getLayoutParams();
            params.bottomMargin = 0;
            mediaSelectArea.setLayoutParams(params);
        }
    }

    private void exitActivity() {
        finish();
    }

    @Override
    public void initData() {
        handleIntentData();
    }

    /**
     * Only one media extra is used, checked in the order image, audio, video. The topic extra is
     * handled separately, and a null topic in it leaves the current selection unchanged.
     */
    private void handleIntentData() {
        if (getIntent().hasExtra("data_image")) {
            ImageInfo imageInfo = (ImageInfo) getIntent().getSerializableExtra("data_image");
            List<ImageInfo> imageInfoList = new ArrayList<>();
            imageInfoList.add(imageInfo);
            // Goes through appendImages so that the trailing "add" placeholder and the nine-image
            // limit are applied like a normal pick.
            appendImages(imageInfoList);
        } else if (getIntent().hasExtra("data_audio_path")) {
            audioPath = getIntent().getStringExtra("data_audio_path");
            audioDuration = getIntent().getIntExtra("data_audio_path_duration", 0);
            showAudioArea();
        } else if (getIntent().hasExtra("data_video")) {
            videoInfo = (VideoInfo) getIntent().getSerializableExtra("data_video");
            showVideoArea();
        }

        if (getIntent().hasExtra("data_topic")) {
            Topic intentTopic = (Topic) getIntent().getSerializableExtra("data_topic");
            if (intentTopic != null) {
                topic = intentTopic;
                topicTitle.setText(topic.getTitle());
                topicDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_publish;
    }

    /**
     * Cleanup runs only when the activity is finishing, not on an ordinary stop, so playback state
     * survives going to the background. The listener is unregistered before the player is
     * destroyed.
     */
    @Override
    protected void onStop() {
        if (isFinishing()) {
            KeyboardUtil.detach(this, keyboardListener);
            stopAudioTimer();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.unregisterMediaPlayListener(mediaPlayListener);
                mediaPlayer.destroy();
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open gallery by clicking its own back control. It then asks for
        // confirmation when any text or media would be lost, and otherwise leaves normally.
        if (expandGallery != null && expandGallery.getVisibility() == View.VISIBLE) {
            expandGallery.findViewById(R.id.ivBack).performClick();
        } else if (hasContent()) {
            KasUtil.showOptionTipsDialog(
                    getSupportFragmentManager(),
                    "",
                    getString(R.string.dynamic_publish_exit_tip),
                    getString(R.string.dynamic_publish_exit_confirm),
                    getString(R.string.dialog_tip_cancel),
                    new OptionTipsDialog.TipsDialogListener() {
                        @Override
                        public void onYes() {
                            finish();
                        }

                        @Override
                        public void onNo() {
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called after every change to text or media. The counter is placed above the media bar when
     * there are no images or video, and below the text box otherwise. Audio alone does not change
     * its position.
     */
    private void updateLayoutState() {
        publishButton.setEnabled(hasContent());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLength.getLayoutParams();
        // The opposite rule is removed each time, because a RelativeLayout child that had both
        // ABOVE and BELOW set would be laid out by both constraints.
        if (imageAdapter.getItemCount() <= 0 && videoInfo == null) {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.view_dynamic_media_content_select_area);
            layoutParams.removeRule(RelativeLayout.BELOW);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.et_dynamic_text_content);
            layoutParams.removeRule(RelativeLayout.ABOVE);
        }
        contentLength.setLayoutParams(layoutParams);
    }

    /**
     * True when there is any text or any media. It enables the publish button and triggers the
     * exit confirmation.
     */
    private boolean hasContent() {
        return !TextUtils.isEmpty(contentEdit.getText().toString())
                || hasMedia();
    }

    /**
     * Counts the grid as media whenever it has any item. The deletion handler clears a list that
     * holds only the placeholder, so a non-empty grid means at least one image here.
     */
    private boolean hasMedia() {
        return imageAdapter.getItemCount() > 0
                || !TextUtils.isEmpty(audioPath)
                || videoInfo != null;
    }

    private void showAudioRecordDialog() {
        AudioRecordDialog audioRecordDialog = new AudioRecordDialog();
        audioRecordDialog.setRecordListener((path, duration) -> setAudioRecord(path, duration));
        audioRecordDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * An empty path from the recorder is ignored, so cancelling a recording keeps the previous
     * state.
     */
    private void setAudioRecord(String path, long duration) {
        if (!TextUtils.isEmpty(path)) {
            audioPath = path;
            audioDuration = duration;
            showAudioArea();
        }
    }

    private void showAudioArea() {
        audioArea.setVisibility(View.VISIBLE);
        audioPlayStatus.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
        // Shows the stored duration followed by two apostrophes as a seconds mark. During playback
        // the timer overwrites this label with the current position.
        audioSeconds.setText(String.valueOf(audioDuration) + "''");
        audioDelete.setVisibility(View.VISIBLE);
        updateLayoutState();
    }

    /**
     * Removes the local recording before resetting the fields. The empty string left in audioPath
     * is what the isEmpty checks treat as no audio.
     */
    private void deleteAudio() {
        File file = new File(audioPath);
        if (file.exists()) {
            file.delete();
        }
        audioPath = "";
        audioDuration = 0;
        audioArea.setVisibility(View.GONE);
        audioDelete.setVisibility(View.GONE);
        updateLayoutState();
    }

    /**
     * Scales the preview so its longer side is at most 205 dp, keeping the aspect ratio. Example:
     * at density 3, maxSize is 615; a 1080x1920 video gives sample 615/1920 ≈ 0.32, so the preview
     * is 345x615. A zero width or height falls back to a 615x615 square.
     */
    private void showVideoArea() {
        if (videoInfo == null) {
            return;
        }
        videoArea.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int maxSize = (int) (displayMetrics.density * 205);
        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();
        int length = width < height ? height : width;
        ViewGroup.LayoutParams layoutParams = videoArea.getLayoutParams();
        if (length > maxSize) {
            float sample = maxSize * 1.0f / length;
            layoutParams.width = (int) (width * sample);
            layoutParams.height = (int) (height * sample);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        if (width == 0 || height == 0) {
            layoutParams.width = maxSize;
            layoutParams.height = maxSize;
        }
        videoArea.setLayoutParams(layoutParams);

        if (!TextUtils.isEmpty(videoInfo.getThumbnail())) {
            videoThumbnail.loadImage(videoInfo.getThumbnail(), R.drawable.default_list_icon);
        } else if (!TextUtils.isEmpty(videoInfo.getThumbnailUrl())) {
            videoThumbnail.loadImage(videoInfo.getThumbnailUrl(), R.drawable.default_list_icon);
        }
        updateLayoutState();
    }

    private void hideVideoArea() {
        videoArea.setVisibility(View.GONE);
        updateLayoutState();
    }

    /**
     * Refuses when nine real images are present, which is when the grid has nine or more items and
     * the last one is not the placeholder.
     */
    private void pickImages() {
        if (imageAdapter.getItemCount() >= 9 && imageAdapter.getItem(imageAdapter.getItemCount() - 1) != null) {
            ToastUtils.show(this, String.format(getString(R.string.dynamic_image_max_num_tip), 9));
            return;
        }
        DynamicPictureSelectDialog pictureSelectDialog = new DynamicPictureSelectDialog();
        // the item count includes the trailing "add" placeholder
        int maxCount = 1 + (9 - imageAdapter.getItemCount());
        // Example: 3 images plus the placeholder give a count of 4, so 1 + (9 - 4) = 6 more images
        // may be picked. An empty grid gives 10, which is capped to 9.
        maxCount = maxCount > 9 ? 9 : maxCount;
        pictureSelectDialog.setMaxCount(maxCount);
        pictureSelectDialog.setImageSelectListener(imageFiles -> onImagesPicked(imageFiles));
        pictureSelectDialog.showDialog(getSupportFragmentManager());
    }

    private void onImagesPicked(List<ImageInfo> imageFiles) {
        appendImages(imageFiles);
    }

    /**
     * Takes off the trailing placeholder when there is more than one item, appends the new images,
     * then adds a new placeholder if fewer than nine items result. Example: 2 images plus the
     * placeholder (3 items) become 2, then 6 after adding 4, then 7 with the placeholder.
     */
    private void appendImages(List<ImageInfo> imageInfoList) {
        if (imageInfoList == null) {
            return;
        }
        List<ImageInfo> imagePaths = imageAdapter.getData();
        if (imagePaths.size() > 1) {
            imagePaths.remove(imagePaths.size() - 1);
        }
        imagePaths.addAll(imageInfoList);
        if (imagePaths.size() < 9) {
            imagePaths.add(null);
        }
        imageAdapter.notifyDataSetChanged();

        updateLayoutState();
    }

    private void pickVideo() {
        // Opens the shared media picker and turns its single result into a VideoInfo. A null event
        // or result leaves the current state unchanged.
        GalleryLauncher.openImagePicker(this, new RxBusResultDisposable<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent mediaResult) throws Exception {
                handleMediaResult(mediaResult);
            }

            protected void handleMediaResult(ImageRadioResultEvent mediaResult) throws Exception {
                if (mediaResult == null || mediaResult.getResult() == null) {
                    return;
                }
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setVideoPath(mediaResult.getResult().getOriginalPath());
                videoInfo.setWidth(mediaResult.getResult().getWidth());
                videoInfo.setHeight(mediaResult.getResult().getHeight());
                videoInfo.setLength(mediaResult.getResult().getLength());
                videoInfo.setThumbnail(mediaResult.getResult().getThumbnailBigPath());
                // When the picker gives no large thumbnail path, VideoUtils produces a thumbnail
                // from the video file instead.
                if (TextUtils.isEmpty(mediaResult.getResult().getThumbnailBigPath())) {
                    videoInfo.setThumbnail(VideoUtils.getVideoThumbnail(DynamicPublishActivity.this, mediaResult.getResult().getOriginalPath()));
                }

                // The local variable shadows the field, so the field is assigned through the
                // outer-class reference before showVideoArea reads it.
                DynamicPublishActivity.this.videoInfo = videoInfo;
                showVideoArea();
            }
        });
    }

    /**
     * Shared Yes/Cancel dialog for audio and video deletion. The action runs only on Yes, and a
     * null action is skipped.
     */
    private void confirmDelete(ConfirmAction confirmAction) {
        KasUtil.showOptionTipsDialog(
                getSupportFragmentManager(),
                "",
                getString(R.string.audio_record_delete_tip),
                getString(R.string.audio_record_delete_confirm),
                getString(R.string.dialog_tip_cancel),
                new OptionTipsDialog.TipsDialogListener() {
                    @Override
                    public void onYes() {
                        if (confirmAction != null) {
                            confirmAction.onConfirm();
                        }
                    }

                    @Override
                    public void onNo() {
                    }
                });
    }

    /**
     * Placeholder entries are skipped, so gallery indices count real images only. Because the
     * placeholder is always last, a tile's adapter position matches its gallery index. Local paths
     * are turned into file URIs, and remote URLs are used as given.
     */
    private void openImageGallery(int position, View v) {
        List<GalleryImageItem> galleryImageItems = new ArrayList<>();
        for (ImageInfo item : imageAdapter.getData()) {
            if (item == null) {
                continue;
            }
            GalleryImageItem itemImage = new GalleryImageItem();
            if (!TextUtils.isEmpty(item.getImagePath())) {
                itemImage.setUrl(UriUtils.fromFilePath(item.getImagePath()));
            } else if (!TextUtils.isEmpty(item.getImageUrl())) {
                itemImage.setUrl(item.getImageUrl());
            }
            galleryImageItems.add(itemImage);
        }
        showGallery(galleryImageItems, position, v, false);
    }

    /**
     * Builds a single video item of type 2 that does not start playing automatically. A local
     * video and its thumbnail are given as file URIs; otherwise the remote video and thumbnail
     * URLs are used.
     */
    private void openVideoGallery(View v) {
        List<GalleryItem> galleryVideoItems = new ArrayList<>();
        GalleryItem galleryVideoItem = new GalleryItem();
        if (!TextUtils.isEmpty(videoInfo.getVideoPath())) {
            galleryVideoItem.setVideoUrl(UriUtils.fromFilePath(videoInfo.getVideoPath()));
            galleryVideoItem.setCoverUrl(UriUtils.fromFilePath(videoInfo.getThumbnail()));
        } else if (!TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            galleryVideoItem.setVideoUrl(videoInfo.getVideoUrl());
            galleryVideoItem.setCoverUrl(videoInfo.getThumbnailUrl());
        }
        galleryVideoItem.setAutoPlay(false);
        galleryVideoItem.setType(2);
        galleryVideoItems.add(galleryVideoItem);
        showGallery(galleryVideoItems, 0, v, true);
    }

    /**
     * Does nothing for an empty item list or if either layout view is missing. Otherwise it
     * animates from the tapped view into the full-screen gallery and keeps the gallery in
     * expandGallery for Back handling.
     */
    private void showGallery(List<?> items, int index, View sourceView, boolean isVideo) {
        if (items.isEmpty()) {
            return;
        }

        View activityRootView = findViewById(R.id.view_root);
        expandGallery = findViewById(R.id.expand_image);
        if (activityRootView == null || expandGallery == null) {
            return;
        }

        PhotoTransitioner photoTransitioner = new PhotoTransitioner(activityRootView, expandGallery);
        photoTransitioner.setFullScreen(true);
        photoTransitioner.openFromView(sourceView, isVideo);
        expandGallery.setData(items, items, photoTransitioner, 1, null, index, false, false);
        expandGallery.setFullscreen(true);
        expandGallery.setVisibility(View.VISIBLE);
    }

    /**
     * The player is fetched from the router once and reused. The listener is registered once, at
     * creation, so later plays do not add duplicate listeners.
     */
    private void playAudio() {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            mediaPlayer.registerMediaPlayListener(mediaPlayListener);
        }
        mediaPlayer.play(audioPath);
    }

    /**
     * Any running timer is stopped first so that only one subscription updates the label. The
     * timer ticks right away and then every 500 ms on the main thread.
     */
    private void startAudioTimer() {
        stopAudioTimer();
        timerDisposable = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long tick) -> {
                    updateAudioSeconds(tick);
                });
    }

    /**
     * The tick value is not used. The label comes from the player position: for example, 2750 ms
     * shows as 2''.
     */
    private void updateAudioSeconds(Long tick) throws Exception {
        if (mediaPlayer != null) {
            audioSeconds.setText(mediaPlayer.getCurrentPosition() / 1000 + "''");
        }
    }

    /**
     * Safe to call repeatedly. The field is set to null after disposing, so a later start begins
     * with no leftover subscription.
     */
    private void stopAudioTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    @Nullable
    public DynamicPublishContract.Presenter newPresenter() {
        return new DynamicPublishPresenter();
    }

    @Override
    public void showTopicList(List<Topic> topicList) {
        DynamicTopicSelectDialog topicDialog = new DynamicTopicSelectDialog();
        topicDialog.addTopics(topicList);
        topicDialog.setListener(selectedTopic -> onTopicSelected(selectedTopic));
        topicDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * A type-1 topic is not selected here. It opens the music selection page instead, and is
     * refused while any media is attached. Any other type becomes the current topic straight away.
     */
    private void onTopicSelected(Topic mTopic) {
        if (mTopic == null) {
            return;
        }

        if (mTopic.getType() == 1) {
            if (hasMedia()) {
                ToastUtils.showRes(DynamicPublishActivity.this, R.string.dynamic_select_music_topic_error_by_has_media);
            } else {
                DynamicMusicSelectActivity.start(DynamicPublishActivity.this, mTopic);
            }
        } else {
            topic = mTopic;
            topicTitle.setText(topic.getTitle());
            topicDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a successful publish: it records an analytics event, deletes the local recording,
     * posts a Vacant event and finishes. The snackbar is scheduled for the next activity that
     * appears.
     */
    @Override
    public void showPublishSuccess() {
        Analytics.getInstance().getTracker().onEvent("PUBLISH_DYNAMIC");

        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists()) {
                file.delete();
            }
        }
        EventBus.post(new Vacant());
        finish();
        ActivityStack.runOnNextActivity(this, (target) -> showPublishSnackbar(target));
    }

    /**
     * The snackbar is attached to the content view of the current top activity, not to the
     * activity argument. Its action opens the personal homepage for the logged-in user's ID parsed
     * as a long.
     */
    private void showPublishSnackbar(Activity activity) {
        Snackbar snackbar = Snackbar.make(ActivityStack.getTopActivity().findViewById(android.R.id.content), R.string.dynamic_publish_success_title, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.dynamic_publish_success_to_personal_center, new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PersonalHomepageActivity.start(DynamicPublishActivity.this, Long.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
            }
        });

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.WHITE);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#484848"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        Button button = (Button) snackbarView.findViewById(R.id.snackbar_action);
        button.setTextColor(Color.parseColor("#FF6677"));
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        snackbar.show();
    }

    /**
     * Callback that lets confirmDelete run a different deletion for audio and for video after the
     * user confirms.
     */
    private interface ConfirmAction {
        void onConfirm();
    }
}
