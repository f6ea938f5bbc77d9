/*
 * Shows one dynamic (a user post) with its author, text, media, likes and a paged comment list,
 * and lets the user follow the author, like, comment, reply, delete or report. The presenter does
 * the loading and network work, and results come back through the View2 callbacks, which update
 * the shared `dynamic` field and rebind the views. Until showDynamicDetail has run, `dynamic` is
 * null and most click handlers return early. Comments are paged with a server cursor,
 * `commentBreakpoint`: when it is empty the next result replaces the list, otherwise it is
 * appended. One lazily created AudioPlayer serves both the post's own audio and audio comments.
 * The fields `audioPlaying`, `playingPosition`, `playingIcon` and `playingSecondsText` record
 * which one is playing, and the player listener resets them when playback stops.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.DynamicComment;
import com.miroro.oasis.bean.DynamicBeans.DynamicComments;
import com.miroro.oasis.bean.DynamicBeans.DynamicDetailResponse;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.dynamic.Sentinel;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.DynamicDetailContract;
import com.miroro.oasis.mvp.presenter.DynamicDetailPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.adapter.DynamicCommentAdapter;
import com.miroro.oasis.ui.dialog.AudioRecordDialog;
import com.miroro.oasis.ui.dialog.OptionsSelectDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.GridImageView.NineGridView;
import com.miroro.oasis.widget.GridImageView.NineGridViewAdapter;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.TouchUtils;
import com.miroro.zues.widget.adapterview.OnItemLongClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.gallery.GalleryImageItem;
import com.miroro.zues.widget.gallery.GalleryItem;
import com.miroro.zues.widget.kpswitch.util.KPSwitchHandler;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.miroro.zues.widget.photoview.PhotoTransitioner;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * Each presenter call casts `presenter` to DynamicDetailContract.Presenter, because
 * createPresenter is declared to return the base MvpPresenter type.
 */
public class DynamicDetailActivity extends BaseMvpActivity implements DynamicDetailContract.View2 {
    private TextView titleText;
    private TextView titleNicknameText;
    private ImageView titleFollowButton;
    private FrescoThumbnailView authorAvatar;
    private TextView authorNicknameText;
    private ImageView followButton;
    private TextView contentText;
    private NineGridView imageGrid;
    private View audioArea;
    private ImageView playStatusIcon;
    private TextView audioSecondsText;
    private TextView musicSingText;
    private View videoContainer;
    private FrescoThumbnailView videoCover;
    private TextView topicTagText;
    private FrescoThumbnailView zanAvatar1;
    private FrescoThumbnailView zanAvatar2;
    private FrescoThumbnailView zanAvatar3;
    private TextView zanTipText;
    private TextView zanText;
    private TextView commentCountText;
    private TwinklingRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private RecyclerView commentRecyclerView;
    private DynamicCommentAdapter commentAdapter;
    private View commentInputArea;
    private ImageView audioCommentButton;
    private EditText commentEditText;
    private TextView commentSendText;
    private TextView floatingMusicSingText;
    private View emptyView;

    /**
     * Null until showDynamicDetail sets it from the loaded detail. Later callbacks change its meta
     * and counts in place instead of reloading it.
     */
    private Dynamic dynamic;
    /**
     * The comment the user is replying to. Its id, or -1 when there is none, is sent as the parent
     * id for both text and audio comments. setCommentInputVisible clears it whenever the input is
     * hidden.
     */
    private DynamicComment replyToComment;
    /**
     * Set in bindDynamic. When true, the follow button is hidden both in the header and in the
     * collapsed title bar.
     */
    private boolean isAuthor = false;
    private KPSwitchHandler keyboardHandler;
    /**
     * Assigned on the first showGallery call. onBackPressed uses it to close an open gallery
     * before leaving the activity.
     */
    private Gallery galleryView;
    /**
     * Together with playingSecondsText, points at the views of whatever is playing now: either the
     * post's own audio views or the views inside one comment row. onPlayStop sets both back to
     * null.
     */
    private ImageView playingIcon;
    private TextView playingSecondsText;
    private AudioPlayer audioPlayer;
    /**
     * Handle of the repeating timer that updates the playing seconds. It is held so the timer can
     * be cancelled when playback stops or the activity is destroyed.
     */
    private Disposable progressDisposable;
    private PopupWindow popupWindow;
    /**
     * touchX and touchY hold the last touch position, recorded in dispatchTouchEvent. The comment
     * long-press popup is placed relative to them.
     */
    private int touchX;
    private int touchY;

    @Override
    @Nullable
    public MvpPresenter createPresenter() {
        // Delegates to newPresenter, so the concrete presenter type is chosen in a single method.
        return newPresenter();
    }

    @Nullable
    public DynamicDetailContract.Presenter newPresenter() {
        return new DynamicDetailPresenter();
    }

    /**
     * Does not set the `dynamic_comment` flag, so initData opens the page with the soft keyboard
     * hidden.
     */
    public static void start(Context context, long dynamicId) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        context.startActivity(intent);
    }

    /**
     * Opens the page in comment mode with no reply target, so the keyboard comes up for a new
     * top-level comment.
     */
    public static void startDetail(Context context, long dynamicId) {
        startReplying(context, dynamicId, null);
    }

    /**
     * The reply target travels as a Serializable extra and is read back with getSerializableExtra
     * in initData. A null target only switches on comment mode.
     */
    public static void startReplying(Context context, long dynamicId, DynamicComment replyToComment) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("dynamic_comment", true);
        intent.putExtra("dynamic_will_to_reply_comment", replyToComment);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // Registration is needed to receive the Sentinel event posted after a comment is sent.
        // onDestroy removes it.
        EventBus.register(this);

        findViewById(R.id.iv_dynamic_detail_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_dynamic_detail_more).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (dynamic == null) {
                    return;
                }
                // The user counts as the owner only when logged in through a third-party login and
                // the post author's uid, as a string, equals the stored user id. The menu then
                // holds one entry: delete for the owner, report for anyone else.
                boolean isMine = LoginManager.getInstance().isThirdPartyLogin() && String.valueOf(dynamic.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);

                OptionsSelectDialog dialog = new OptionsSelectDialog();
                dialog.setOptions(new String[]{isMine ? getString(R.string.menu_delete_dynamic) : getString(R.string.menu_report)});
                dialog.setListener(new OptionsSelectDialog.SelectDialogListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        // The position is ignored because the dialog only ever has one option.
                        // Which action runs depends on isMine, captured when the menu was built.
                        if (isMine) {
                            ((DynamicDetailContract.Presenter) presenter).deleteDynamic(dynamic.getId());
                        } else {
                            ReportUserDialog reportDialog = new ReportUserDialog();
                            Bundle bundle = new Bundle();
                            bundle.putLong("uid", dynamic.getUser().getUid());
                            reportDialog.setArguments(bundle);
                            reportDialog.showDialog(getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.showDialog(getSupportFragmentManager());
            }
        });

        // The title bar has two states: the plain title, or the author's nickname with a follow
        // button. The app bar offset listener below switches between them.
        titleText = (TextView) findViewById(R.id.tv_dynamic_detail_title);
        titleNicknameText = (TextView) findViewById(R.id.tv_dynamic_detail_title_nickname);
        titleFollowButton = (ImageView) findViewById(R.id.iv_dynamic_detail_title_follow);
        titleFollowButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                toggleFollow();
            }
        });
        authorAvatar = (FrescoThumbnailView) findViewById(R.id.fiv_dynamic_author_avatar);
        authorAvatar.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (dynamic == null) {
                    return;
                }
                PersonalHomepageActivity.start(DynamicDetailActivity.this, dynamic.getUser().getUid());
            }
        });
        authorNicknameText = (TextView) findViewById(R.id.tv_dynamic_author_nickname);
        followButton = (ImageView) findViewById(R.id.iv_dynamic_follow);
        followButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                toggleFollow();
            }
        });
        contentText = (TextView) findViewById(R.id.tv_dynamic_text_content);
        imageGrid = (NineGridView) findViewById(R.id.ngv_dynamic_images);
        audioArea = findViewById(R.id.view_dynamic_audio_area);
        playStatusIcon = (ImageView) findViewById(R.id.iv_dynamic_audio_play_status);
        audioSecondsText = (TextView) findViewById(R.id.tv_dynamic_audio_seconds);
        musicSingText = (TextView) findViewById(R.id.tv_dynamic_music_sing);
        videoContainer = findViewById(R.id.view_dynamic_video_container);
        videoCover = (FrescoThumbnailView) findViewById(R.id.fiv_dynamic_video_cover);
        topicTagText = (TextView) findViewById(R.id.tv_dynamic_topic_tag);
        topicTagText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Only the first topic is used, both for the tag text and for this navigation.
                if (dynamic == null || dynamic.getTopics() == null || dynamic.getTopics().size() == 0) {
                    return;
                }
                DynamicTopicDetailActivity.start(DynamicDetailActivity.this, dynamic.getTopics().get(0).getId());
            }
        });
        zanAvatar1 = (FrescoThumbnailView) findViewById(R.id.fiv_dynamic_zan_avatar_1);
        zanAvatar2 = (FrescoThumbnailView) findViewById(R.id.fiv_dynamic_zan_avatar_2);
        zanAvatar3 = (FrescoThumbnailView) findViewById(R.id.fiv_dynamic_zan_avatar_3);
        zanTipText = (TextView) findViewById(R.id.tv_dynamic_zan_tip);
        zanText = (TextView) findViewById(R.id.tv_dynamic_zan);
        zanText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (dynamic == null) {
                    return;
                }
                // Like or unlike is chosen from the current isUp flag. The result arrives in
                // showLiked or showUnliked with the server's new count.
                if (dynamic.getMeta().isUp()) {
                    ((DynamicDetailContract.Presenter) presenter).unlikeDynamic(dynamic.getId());
                } else {
                    ((DynamicDetailContract.Presenter) presenter).likeDynamic(dynamic.getId());
                }
            }
        });
        commentCountText = (TextView) findViewById(R.id.tv_dynamic_detail_comment_num);
        commentRecyclerView = (RecyclerView) findViewById(R.id.rv_dynamic_comments);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentRecyclerView.setLayoutManager(layoutManager);
        // One handler receives clicks from inside comment rows and tells them apart by the clicked
        // view's id.
        commentAdapter = new DynamicCommentAdapter(this::onCommentItemAction);
        commentAdapter.setOnItemLongClickListener(commentItemLongClickListener);
        commentRecyclerView.setAdapter(commentAdapter);
        HorizonalDecoration.Builder builder = new HorizonalDecoration.Builder(this);
        builder.setColor(Color.parseColor("#F0F2F6")).setSize(1);
        commentRecyclerView.addItemDecoration(builder.build());
        // Handles scrolling when a comment's audio is playing and that row has left the visible
        // range. Audio from the post itself, with `audioPlaying` true, is allowed to keep playing.
        commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //未在播放动态音频，且播放中的评论已滑出可见范围，则停止
                int start = layoutManager.findFirstVisibleItemPosition();
                int end = layoutManager.findLastVisibleItemPosition();

                if (!DynamicDetailActivity.this.audioPlaying) {
                    // When nothing is playing, playingPosition is -1 and is below any visible
                    // start. In that case stopAudio is called but does nothing, because the player
                    // is not playing.
                    if (playingPosition < start || playingPosition > end) {
                        stopAudio();
                    }
                }
            }
        });

        commentInputArea = findViewById(R.id.view_dynamic_comment_input_area);
        audioCommentButton = (ImageView) findViewById(R.id.iv_dynamic_audio_comment_input);
        audioCommentButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
                // An account that is not bound gets the bind prompt instead of the recorder. A
                // null user info is allowed through.
                if(null != userInfo && !userInfo.mAccountBinder){
                    KasUtil.showBindTipsDialog(context, null);
                }
                else{
                    if(dynamic==null){
                        return;
                    }
                    AudioRecordDialog dialog = new AudioRecordDialog();
                    // The reply target's id is captured when the dialog is created. Changing or
                    // clearing replyToComment later does not change where this recording is sent.
                    dialog.setRecordListener(new RecordCompleteCallback(replyToComment == null ? -1L : replyToComment.getId()));
                    dialog.showDialog(getSupportFragmentManager());
                }
            }
        });
        commentEditText = (EditText) findViewById(R.id.et_dynamic_text_comment_input);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while there is text. commentSendText is looked up just
                // below, but the watcher only runs on later edits, when the field is already set.
                commentSendText.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentSendText = (TextView) findViewById(R.id.tv_dynamic_comment_send);
        commentSendText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
                if(null != userInfo && !userInfo.mAccountBinder){
                    KasUtil.showBindTipsDialog(context, null);
                }
                else{
                    if (dynamic == null) {
                        return;
                    }
                    ((DynamicDetailContract.Presenter) presenter).addTextComment(dynamic.getId(), commentEditText.getText().toString(), replyToComment == null ? -1L : replyToComment.getId());
                }
            }
        });
        // Pull-to-refresh and its overscroll header are turned off, so the layout is used only to
        // load more comments when the list is scrolled to the end.
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_dynamic_detail);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setTargetView(commentRecyclerView);
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (dynamic == null) {
                    return;
                }
                ((DynamicDetailContract.Presenter) presenter).loadComments(dynamic.getId(), 20, commentBreakpoint);
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_dynamic_detail);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            // Both sizes are converted from dp to pixels once, when the listener is created. For
            // example, at density 3 the 44dp threshold is 132px and the 30dp fade distance is
            // 90px.
            private int collapseThreshold = (int) (getResources().getDisplayMetrics().density * 44);
            private int fadeDistance = (int) (getResources().getDisplayMetrics().density * 30f);

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero or negative as the bar collapses, so its absolute value
                // is how far it has scrolled. Past the threshold the nickname and follow button
                // replace the plain title.
                if (Math.abs(verticalOffset) >= collapseThreshold) {
                    titleNicknameText.setVisibility(View.VISIBLE);
                    if (!isAuthor) {
                        titleFollowButton.setVisibility(View.VISIBLE);
                    }
                    titleText.setVisibility(View.GONE);
                } else {
                    titleNicknameText.setVisibility(View.GONE);
                    titleFollowButton.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                }
                // Only style 1 posts have the floating sing button. It fades in over the last
                // fadeDistance pixels before the bar fully collapses.
                if (dynamic != null && dynamic.getStyle() == 1) {
                    if (Math.abs(verticalOffset) >= DynamicDetailActivity.this.appBarLayout.getTotalScrollRange() - fadeDistance) {
                        floatingMusicSingText.setVisibility(View.VISIBLE);

                        // Example: with a total scroll range of 600 and a fade distance of 90, an
                        // offset of -555 gives alpha 1 - 45/90 = 0.5, and -600 gives 1. At any
                        // offset smaller in magnitude than 510 the button is hidden.
                        float alpha = 1 - ((float) (DynamicDetailActivity.this.appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset)) / fadeDistance);
                        floatingMusicSingText.setAlpha(alpha);
                    } else {
                        floatingMusicSingText.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The offset listener above uses this field, but offset changes are only delivered after
        // initViews has finished, so it is assigned by then.
        floatingMusicSingText = (TextView) findViewById(R.id.tv_dynamic_music_sing_floating);
        floatingMusicSingText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (dynamic == null) {
                    return;
                }
                DynamicMusicGoOnSingActivity.start(getContext(), dynamic.getMeta().getMusic(), dynamic.getId());
            }
        });
        emptyView = findViewById(R.id.empty_view);
        // Keyboard show and hide events drive the comment input's position and reply state. The
        // handler is detached in onDestroy.
        keyboardHandler = KeyboardUtil.attach(this, null, visible -> setCommentInputVisible(visible), true);
    }

    /**
     * Handles a click on a comment row, split by the view clicked: the avatar opens the author's
     * profile, the audio block toggles playback, and anything else starts a reply.
     */
    private void onCommentItemAction(View view, int position) {
        DynamicComment comment = commentAdapter.getItem(position);
        if (comment == null) {
            return;
        }
        if (view.getId() == R.id.fiv_comment_author_avatar) {
            PersonalHomepageActivity.start(this, comment.getUser().getUid());
        } else if (view.getId() == R.id.view_comment_audio_info) {
            // Tapping the row that is already playing stops it. onPlayStop then resets the
            // playback fields.
            if (position == playingPosition) {
                stopAudio();
            } else {
                // Stops any other playback, whether post audio or another comment, before
                // recording this row's views as the new playback target.
                if (audioPlaying || playingPosition != -1) {
                    stopAudio();
                }
                audioPlaying = false;
                playingPosition = position;
                playingIcon = (ImageView) view.findViewById(R.id.iv_comment_audio_play_status);
                playingSecondsText = (TextView) view.findViewById(R.id.tv_comment_audio_seconds);
                // Plays the URL of the comment's first segment, with the row's own icon and
                // seconds text as the views to update.
                playAudio(comment.getSegments().get(0).getUrl());
            }
        } else {
            // Replies are only aimed at other users' comments. Tapping your own comment still
            // opens the keyboard, but for a top-level comment.
            if (!String.valueOf(comment.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                replyToComment = commentAdapter.getItem(position);
            }
            KeyboardUtil.showKeyboard(commentEditText);
        }
    }

    private boolean commentInputShown;

    /**
     * Lifts the input area above the keyboard by setting its bottom margin to the keyboard height.
     * Hiding the keyboard drops the reply target and restores the default hint, so a reply lasts
     * only while the keyboard stays open.
     */
    private void setCommentInputVisible(boolean visible) {
        commentInputShown = visible;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentInputArea.getLayoutParams();
        if (visible) {
            lp.bottomMargin = KeyboardUtil.getKeyboardHeight(this);
            if (replyToComment != null) {
                // The hint names the user being replied to, so the reply target is visible while
                // typing.
                commentEditText.setHint("回复:" + replyToComment.getUser().getNickname());
            }
        } else {
            lp.bottomMargin = 0;
            replyToComment = null;
            commentEditText.setHint(R.string.dynamic_comment_hint);
        }
        commentInputArea.setLayoutParams(lp);
    }

    /**
     * Server cursor for comment paging. An empty value means the next result is a first page that
     * replaces the list.
     */
    private String commentBreakpoint = "";

    @Override
    public void initData() {
        // A missing id falls back to 0, which is still passed to the presenter.
        long dynamicId = getIntent().getLongExtra("dynamic_id", 0L);
        ((DynamicDetailContract.Presenter) presenter).loadDynamicDetail(dynamicId);
        // Comment mode shows the keyboard at once. The reply target, if one was passed, is set
        // before the keyboard opens, so setCommentInputVisible can show the reply hint.
        if (getIntent().getBooleanExtra("dynamic_comment", false)) {
            DynamicComment comment = (DynamicComment) getIntent().getSerializableExtra("dynamic_will_to_reply_comment");
            if (comment != null) {
                replyToComment = comment;
            }

            // ADJUST_RESIZE is set in both branches. Only the initial keyboard state differs
            // between them.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            KeyboardUtil.showKeyboard(commentEditText);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs whenever the activity is destroyed, including recreation, so audio keeps
        // its state until then.
        EventBus.unregister(this);
        // The handler is only non-null after initViews, so the check covers a destroy that happens
        // before it.
        if (keyboardHandler != null) {
            KeyboardUtil.detach(this, keyboardHandler);
        }
        // The progress timer is cancelled before the player is torn down, so no tick reads a
        // destroyed player. The listener is unregistered before destroy.
        cancelAudioProgress();
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.unregisterMediaPlayListener(audioPlayListener);
            audioPlayer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the coordinates of every touch, including the one that starts a long press. The
        // comment popup uses them.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();

        // A touch outside the input area while it is shown hides the keyboard. Through the
        // keyboard handler, that also hides the input and clears the reply target.
        if (commentInputShown && !TouchUtils.isTouchInView(ev, commentInputArea)) {
            KeyboardUtil.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While the gallery overlay is visible, Back triggers the gallery's own back button, which
        // closes the overlay instead of the activity.
        if (galleryView != null && galleryView.getVisibility() == View.VISIBLE) {
            galleryView.findViewById(R.id.ivBack).performClick();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Posted by showCommentAdded after a comment is sent. Clearing the breakpoint first makes
     * showComments replace the list rather than append. Relies on dynamic already being
     * loaded.
     */
    @Subscribe
    public void onDynamicCommentSuccess(Sentinel event) {
        commentBreakpoint = "";
        ((DynamicDetailContract.Presenter) presenter).loadComments(dynamic.getId(), 20, commentBreakpoint);
    }

    /**
     * Fills the header, media and counters from `dynamic`. It is called once, from
     * showDynamicDetail.
     */
    private void bindDynamic() {
        if (dynamic == null) {
            return;
        }
        // Uses the same ownership test as the more menu: third-party login plus a matching uid
        // string.
        isAuthor = LoginManager.getInstance().isThirdPartyLogin() && String.valueOf(dynamic.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
        titleNicknameText.setText(dynamic.getUser().getNickname());
        authorAvatar.loadImage(dynamic.getUser().getAvatar(), R.drawable.default_list_icon_oval);
        authorNicknameText.setText(dynamic.getUser().getNickname());
        followButton.setVisibility(isAuthor ? View.GONE : View.VISIBLE);
        // Both follow buttons show the same subscription state. onUserSubscribed and
        // onUserUnsubscribed later update them together.
        followButton.setImageResource(dynamic.getMeta().isSubscribe() ? R.drawable.ic_dynamic_followed : R.drawable.ic_dynamic_to_follow);
        titleFollowButton.setImageResource(dynamic.getMeta().isSubscribe() ? R.drawable.ic_dynamic_followed : R.drawable.ic_dynamic_to_follow);
        if (TextUtils.isEmpty(dynamic.getContent())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(dynamic.getContent());
        }

        // maxSize is 205dp in pixels, and defaultSize is nine-sixteenths of it. For example, at
        // density 2 maxSize is 410 and defaultSize is (int)(410 / 16 * 9) = 230.
        int maxSize = (int) (205 * getResources().getDisplayMetrics().density);
        int defaultSize = (int) (maxSize * 1.0f / 16 * 9);
        List<Dynamic.Attachment> medias = dynamic.getAttachments();
        if (medias != null && medias.size() > 0) {
            // The first attachment's type picks the layout: 1 is a video, 2 is an image grid and 3
            // is audio. The other attachments' types are not checked.
            if (medias.get(0).getType() == 1) {
                videoContainer.setVisibility(View.VISIBLE);
                int limitSize = (int) (205 * getResources().getDisplayMetrics().density);
                int width = medias.get(0).getWidth();
                int height = medias.get(0).getHeight();
                int bigger = width >= height ? width : height;
                ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
                // When the size is unknown, the video box is a portrait box defaultSize wide and
                // maxSize tall.
                if (width == 0 || height == 0) {
                    params.width = defaultSize;
                    params.height = maxSize;
                } else {
                    // The longer side is scaled down to limitSize and the aspect ratio is kept.
                    // Example: limit 410 and a 1920x1080 video give a scale of about 0.2135, so
                    // the box is 410x230, because `*=` on an int truncates. Smaller videos keep
                    // their own size.
                    if (bigger > limitSize) {
                        float scale = 1.0f * limitSize / bigger;
                        width *= scale;
                        height *= scale;
                        params.width = width;
                        params.height = height;
                    } else {
                        params.width = width;
                        params.height = height;
                    }
                }
                videoContainer.setLayoutParams(params);
                videoCover.loadImage(medias.get(0).getCover(), R.drawable.default_list_icon);
                videoContainer.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showVideoPreview(videoContainer, dynamic.getAttachments().get(0));
                    }
                });
            } else if (medias.get(0).getType() == 2) {
                imageGrid.setVisibility(View.VISIBLE);
                // Only a single image gets a custom aspect ratio, width divided by height, or 1.0
                // when either side is 0. Grids of several images use the grid's own layout.
                if (medias.size() == 1) {
                    int width = medias.get(0).getWidth();
                    int height = medias.get(0).getHeight();
                    if (width == 0 || height == 0) {
                        imageGrid.setSingleImageRatio(1.0f);
                    } else {
                        imageGrid.setSingleImageRatio(width * 1.0f / height);
                    }
                }
                imageGrid.setAdapter(new NineGridViewAdapter<Dynamic.Attachment>(this, medias) {
                    @Override
                    public void displayImage(Context context, ImageView imageView, Object imagePath) {
                        if (imageView instanceof FrescoThumbnailView) {
                            ((FrescoThumbnailView) imageView).loadImage(((Dynamic.Attachment) imagePath).getThumbnail(), R.drawable.default_list_icon);
                        }
                    }

                    @Override
                    protected ImageView createImageView(Context context) {
                        FrescoThumbnailView imageView = new FrescoThumbnailView(context);
                        float radius = 5 * context.getResources().getDisplayMetrics().density;
                        imageView.setCornerRadius(radius, radius, radius, radius);
                        return imageView;
                    }

                    @Override
                    protected void onItemClick(Context context, NineGridView nineGridView, int index, List<Dynamic.Attachment> list) {
                        // The tapped cell view is passed as the starting point of the opening
                        // transition, and the gallery starts at the same index.
                        showNineGridGallery(index, nineGridView.getChildAt(index), dynamic.getAttachments());
                    }
                });
            } else if (medias.get(0).getType() == 3) {
                audioArea.setVisibility(View.VISIBLE);
                audioSecondsText.setText(medias.get(0).getDuration() + "''");
                audioArea.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Tapping the post's audio toggles it. playingPosition -1 together with
                        // audioPlaying true marks the post's audio, as opposed to a comment row.
                        if (DynamicDetailActivity.this.audioPlaying) {
                            stopAudio();
                        } else {
                            //如果当前有item在播放，停止播放
                            if (playingPosition != -1) {
                                stopAudio();
                            }
                            DynamicDetailActivity.this.audioPlaying = true;
                            playingPosition = -1;
                            playingIcon = playStatusIcon;
                            playingSecondsText = audioSecondsText;
                            playAudio(dynamic.getAttachments().get(0).getUrl());
                        }
                    }
                });
                // Style 1 posts also show a button that opens the sing screen with the post's
                // music and id.
                if (dynamic.getStyle() == 1) {
                    musicSingText.setVisibility(View.VISIBLE);
                    musicSingText.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (dynamic == null) {
                                return;
                            }
                            DynamicMusicGoOnSingActivity.start(getContext(), dynamic.getMeta().getMusic(), dynamic.getId());
                        }
                    });
                }
            }
        }
        // Hides the tag when there are no topics and shows the first topic's title otherwise.
        if (dynamic.getTopics() != null && dynamic.getTopics().size() > 0) {
            topicTagText.setVisibility(View.VISIBLE);
            topicTagText.setText(dynamic.getTopics().get(0).getTitle());
        } else {
            topicTagText.setVisibility(View.GONE);
        }
        bindZan();
        bindCommentCount(dynamic.getCommentCount());
    }

    /**
     * Shows up to three liker avatars from the meta's parser list, plus a count line. Both are
     * hidden when the like count is 0, whatever the list holds.
     */
    private void bindZan() {
        if (dynamic.getUpCount() > 0) {
            int avatarSize = dynamic.getMeta().getParsers() == null ? 0 : dynamic.getMeta().getParsers().size();
            zanAvatar1.setVisibility(View.GONE);
            zanAvatar2.setVisibility(View.GONE);
            zanAvatar3.setVisibility(View.GONE);
            // Falls through on purpose: 3 shows all three avatars, 2 shows two, 1 shows one. Sizes
            // above 3 are capped at 3, and 0 leaves all three hidden.
            switch (Math.min(avatarSize, 3)) {
                case 3:
                    zanAvatar3.setVisibility(View.VISIBLE);
                    zanAvatar3.loadImage(dynamic.getMeta().getParsers().get(2).getAvatar(), R.drawable.default_list_icon_oval);
                case 2:
                    zanAvatar2.setVisibility(View.VISIBLE);
                    zanAvatar2.loadImage(dynamic.getMeta().getParsers().get(1).getAvatar(), R.drawable.default_list_icon_oval);
                case 1:
                    zanAvatar1.setVisibility(View.VISIBLE);
                    zanAvatar1.loadImage(dynamic.getMeta().getParsers().get(0).getAvatar(), R.drawable.default_list_icon_oval);
                    break;
                default:
                    break;
            }
            zanTipText.setVisibility(View.VISIBLE);
            // The formatted like count is put into the localized tip template.
            zanTipText.setText(String.format(getString(R.string.dynamic_item_zan_num_tip), StringUtils.formatCount(String.valueOf(dynamic.getUpCount()))));
        } else {
            zanAvatar1.setVisibility(View.GONE);
            zanAvatar2.setVisibility(View.GONE);
            zanAvatar3.setVisibility(View.GONE);
            zanTipText.setVisibility(View.GONE);
        }
        // The like button always shows the count and an icon that matches isUp, including when the
        // count is 0.
        zanText.setText(StringUtils.formatCount(String.valueOf(dynamic.getUpCount())));
        zanText.setCompoundDrawablesWithIntrinsicBounds(dynamic.getMeta().isUp() ? R.drawable.ic_dynamic_item_zan : R.drawable.ic_dynamic_item_unzan, 0, 0, 0);
    }

    /**
     * Stores the count in the model before showing it. showCommentDeleted relies on this when it
     * subtracts one from the stored value.
     */
    private void bindCommentCount(long count) {
        dynamic.setCommentCount(count);
        commentCountText.setText("评论(" + StringUtils.formatCount(String.valueOf(dynamic.getCommentCount())) + "条)");
    }

    @Override
    public void showDynamicDeleted() {
        ToastUtils.show(getContext(), getString(R.string.dynamic_delete_success));
        finish();
    }

    @Override
    public void showDynamicDetail(DynamicDetailResponse.Data detail) {
        // Replaces the model and rebinds everything. The first page of comments comes with the
        // detail, so no separate comment request is needed at startup.
        dynamic = detail.getTimeline();
        bindDynamic();
        // An empty first page swaps the list for the empty view. Later pages only change
        // visibility when they arrive as a first page.
        if (detail.getCommentFlow().getItems().size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        commentAdapter.setData(detail.getCommentFlow().getItems());
        // 20 matches the page size passed to loadComments; a shorter page is treated as the end
        // of the list.
        if (detail.getCommentFlow().getItems().size() < 20) {
            refreshLayout.setEnableLoadmore(false);
        }
        // Saves the cursor for the first load-more request.
        commentBreakpoint = detail.getCommentFlow().getBreakpoint();
    }

    /**
     * Handles both a reloaded first page and an appended page, depending on whether the cursor was
     * empty before this result. `count` is the server's total and refreshes the header.
     */
    @Override
    public void showComments(DynamicComments comments, long count) {
        refreshLayout.finishLoadmore();
        if (TextUtils.isEmpty(commentBreakpoint)) {
            if (comments.getItems().size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            commentAdapter.setData(comments.getItems());
        } else {
            commentAdapter.addData(comments.getItems());
        }
        // Once a short page turns load-more off, nothing in this class turns it back on. Even a
        // later first-page reload leaves it off.
        if (comments.getItems().size() < 20) {
            refreshLayout.setEnableLoadmore(false);
        }
        commentBreakpoint = comments.getBreakpoint();
        bindCommentCount(count);
    }

    @Override
    public void showCommentAdded() {
        // Hiding the keyboard also clears the reply target through setCommentInputVisible. The
        // posted Sentinel is received by onDynamicCommentSuccess, which reloads the first comment
        // page.
        Analytics.getInstance().getTracker().onEvent("COMMENT_DYNAMIC");
        ToastUtils.showRes(this, R.string.dynamic_comment_reply_success);
        commentEditText.setText("");
        KeyboardUtil.hideKeyboard(this);
        EventBus.post(new Sentinel());
    }

    @Override
    public void onUserSubscribed() {
        // Updates the local model and both buttons without reloading, so toggleFollow picks the
        // right call next time.
        dynamic.getMeta().setSubscribe(true);
        followButton.setImageResource(R.drawable.ic_dynamic_followed);
        titleFollowButton.setImageResource(R.drawable.ic_dynamic_followed);
        ToastUtils.showRes(this, R.string.subscribe_success);
    }

    @Override
    public void onUserUnsubscribed() {
        dynamic.getMeta().setSubscribe(false);
        followButton.setImageResource(R.drawable.ic_dynamic_to_follow);
        titleFollowButton.setImageResource(R.drawable.ic_dynamic_to_follow);
        ToastUtils.showRes(this, R.string.unsubscribe_success);
    }

    @Override
    public void showLiked(long likeCount) {
        Analytics.getInstance().getTracker().onEvent("ZAN_DYNAMIC");
        dynamic.getMeta().setUp(true);
        dynamic.setUpCount(likeCount);
        // Adds the current user locally only while fewer than three likers are held, since bindZan
        // shows at most three. A null list is left alone. mUserID is parsed as a long here.
        if (dynamic.getMeta().getParsers() != null && dynamic.getMeta().getParsers().size() < 3) {
            User user = new User();
            user.setUid(Long.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
            user.setAvatar(LoginManager.getInstance().getUserInfo().mAvatar);
            dynamic.getMeta().getParsers().add(user);
        }
        bindZan();
    }

    @Override
    public void showUnliked(long likeCount) {
        dynamic.getMeta().setUp(false);
        dynamic.setUpCount(likeCount);
        int index = -1;
        // Removes the first liker whose uid matches the current user. A null parser list is
        // skipped.
        for (int i = 0; dynamic.getMeta().getParsers() != null && i < dynamic.getMeta().getParsers().size(); i++) {
            if(String.valueOf(dynamic.getMeta().getParsers().get(i).getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)){
                index = i;
                break;
            }
        }
        if(index!=-1){
            dynamic.getMeta().getParsers().remove(index);
        }
        bindZan();
    }

    @Override
    public void showCommentDeleted(int position) {
        // The row is removed only when the position is still in range. The count is decremented
        // either way, and the empty view appears once no rows remain.
        if (position >= 0 && position < commentAdapter.getItemCount()) {
            commentAdapter.getData().remove(position);
            commentAdapter.notifyItemRemoved(position);
        }
        bindCommentCount(dynamic.getCommentCount() - 1);
        if (commentAdapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        commentRecyclerView.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        commentRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Carries the reply target's id, or -1, captured when the record dialog was opened, into the
     * audio comment request.
     */
    class RecordCompleteCallback implements AudioRecordDialog.RecordCompleteListener {
        private long commentId;

        public RecordCompleteCallback(long commentId) {
            this.commentId = commentId;
        }

        @Override
        public void onRecordComplete(String url, long duration) {
            ((DynamicDetailContract.Presenter) presenter).addAudioComment(dynamic.getId(), url, (int) duration, commentId);
        }
    }

    private void toggleFollow() {
        if (this.dynamic == null) {
            return;
        }
        // Calls unfollowAuthor when already subscribed and followAuthor otherwise.
        if (this.dynamic.getMeta().isSubscribe()) {
            ((DynamicDetailContract.Presenter) presenter).unfollowAuthor(dynamic.getUser().getUid());
        } else {
            ((DynamicDetailContract.Presenter) presenter).followAuthor(dynamic.getUser().getUid());
        }
    }

    /**
     * Builds one image item per non-null attachment from its full URL, while the grid cells
     * themselves show thumbnails.
     */
    private void showNineGridGallery(int position, View startView, List<Dynamic.Attachment> list) {
        List<Object> originMedias = new ArrayList<>();
        GalleryImageItem galleryItem;
        for (Dynamic.Attachment item : list) {
            if (item == null) {
                continue;
            }
            galleryItem = new GalleryImageItem();
            galleryItem.setUrl(item.getUrl());
            originMedias.add(galleryItem);
        }
        showGallery(originMedias, position, startView, false);
    }

    /**
     * Wraps one remote video and its cover as a single gallery item of type 2, and opens it with
     * the fullscreen transition flag set.
     */
    private void showVideoPreview(View startView, Dynamic.Attachment media) {
        List<Object> originMedias = new ArrayList<>();
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.setVideoUrl(media.getUrl());
        galleryItem.setCoverUrl(media.getCover());
        galleryItem.setLocal(false);
        galleryItem.setType(2);
        originMedias.add(galleryItem);
        showGallery(originMedias, 0, startView, true);
    }

    /**
     * An empty list does nothing. The root and gallery views are looked up on each call, and
     * nothing is shown if either is absent from the layout.
     */
    public void showGallery(List<?> originMedias, int startPosition, View startView, boolean fullscreen) {
        if (originMedias.isEmpty()) {
            return;
        }
        View rootView = findViewById(R.id.view_root);
        galleryView = (Gallery) findViewById(R.id.expand_image);
        if (rootView != null && galleryView != null) {
            PhotoTransitioner photoTransitioner = new PhotoTransitioner(
                    rootView, galleryView);
            photoTransitioner.setFullScreen(true);
            photoTransitioner.openFromView(startView, fullscreen);
            galleryView.setData(originMedias, originMedias, photoTransitioner, 1, null, startPosition, false, false);
            galleryView.setFullscreen(true);
            galleryView.setVisibility(View.VISIBLE);
        }
    }

    private boolean audioPlaying = false;
    private int playingPosition = -1;
    /**
     * Shared by post audio and comment audio. The stop callback returns all playback fields to
     * their idle values, so the next tap starts fresh.
     */
    private AudioPlayer.MediaPlayListener audioPlayListener = new AudioPlayer.MediaPlayListener() {
        @Override
        public void onPlayStart(long duration) {
            if (playingIcon != null) {
                playingIcon.setImageResource(R.drawable.ic_dynamic_item_audio_playing);
            }
            startAudioProgress();
        }

        @Override
        public void onPlayStop() {
            if (playingIcon != null) {
                playingIcon.setImageResource(R.drawable.ic_dynamic_item_audio_to_play);
            }
            cancelAudioProgress();
            audioPlaying = false;
            playingPosition = -1;
            playingIcon = null;
            playingSecondsText = null;
        }

        @Override
        public void onPlayComplete() {

        }
    };

    /**
     * Empty URLs are ignored. The player is fetched from the router on the first play, and the
     * listener is registered only at that point, so it is registered once per player.
     */
    private void playAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            audioPlayer.registerMediaPlayListener(audioPlayListener);
        }
        audioPlayer.play(url);
    }

    /**
     * Stops only while the player reports that it is playing. The listener's onPlayStop then does
     * the state reset.
     */
    private void stopAudio() {
        if (audioPlayer != null && audioPlayer.getIsPlaying()) {
            audioPlayer.stop();
        }
    }

    /**
     * Any earlier timer is cancelled first so only one runs. The first tick fires at once, and
     * each tick shows whole seconds: for example, a position of 3750 ms shows 3''.
     */
    private void startAudioProgress() {
        cancelAudioProgress();
        // 每500毫秒刷新一次播放秒数
        progressDisposable = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (audioPlayer != null && playingSecondsText != null) {
                        playingSecondsText.setText((audioPlayer.getCurrentPosition() / 1000) + "''");
                    }
                });
    }

    /**
     * The field is cleared after disposal, so later calls skip it.
     */
    private void cancelAudioProgress() {
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    /**
     * Shows a small copy and delete popup on long press. It returns false, with no popup, for
     * missing comments or when neither action applies.
     */
    private OnItemLongClickListener commentItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(View view, final int position) {
            final DynamicComment comment = commentAdapter.getItem(position);
            if (comment == null) {
                return false;
            }

            String userId = LoginManager.getInstance().getUserInfo().mUserID;
            String commentAuthorId = String.valueOf(comment.getUser().getUid());
            String dynamicAuthorId = String.valueOf(dynamic.getUser().getUid());
            // Deleting is allowed for the comment's author or the post's author, by comparing id
            // strings.
            boolean hasDelete = userId.equals(commentAuthorId) || userId.equals(dynamicAuthorId);
            // Copying is offered only when the first segment has type 0. Its simple content is
            // what goes to the clipboard.
            boolean hasCopy = comment.getSegments().size() > 0 && comment.getSegments().get(0).getType() == 0;

            // The popup is treated as 55dp square when placing it. The actual size is
            // WRAP_CONTENT.
            int popWindowWidth = (int) (55 * getResources().getDisplayMetrics().density);
            int popWindowHeight = (int) (55 * getResources().getDisplayMetrics().density);

            if (!hasDelete && !hasCopy) {
                // 既不能删除也不能复制时不弹出菜单
                return false;
            }
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup does not take focus, but it does accept touches. With a background
            // drawable set, a touch outside it dismisses it.
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View contentView = LayoutInflater.from(DynamicDetailActivity.this).inflate(R.layout.view_window_menu_copy_delete, null);
            TextView copy = (TextView) contentView.findViewById(R.id.tv_copy);
            View line = contentView.findViewById(R.id.view_line);
            TextView delete = (TextView) contentView.findViewById(R.id.tv_delete);
            if (hasDelete) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // delete
                        ((DynamicDetailContract.Presenter) presenter).deleteComment(dynamic.getId(), comment.getId(), position);
                        dismissPopup();
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
            }
            if (hasCopy) {
                copy.setVisibility(View.VISIBLE);
                copy.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // copy
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText(null, comment.getSegments().get(0).getSimpleContent()));
                        ToastUtils.showRes(DynamicDetailActivity.this, R.string.copied);
                        dismissPopup();
                    }
                });
            } else {
                copy.setVisibility(View.GONE);
            }
            // The divider is shown only when both buttons are visible.
            boolean showLine = hasCopy && hasDelete;
            line.setVisibility(showLine ? View.VISIBLE : View.GONE);

            popupWindow.setContentView(contentView);
            // The popup sits 55dp above the touch point. It is shifted left by its full width when
            // both buttons are shown, and by half its width when only one is. Example at density
            // 2, with a width of 110 and a touch at (500, 800): both buttons place it at (390,
            // 690), and one button at (445, 690).
            popupWindow.showAtLocation(DynamicDetailActivity.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, touchX - (showLine ? popWindowWidth : popWindowWidth / 2), touchY - popWindowHeight);
            return true;
        }
    };
}
