/*
 * Shows an incoming share invitation from a contact and counts down three seconds before acting on
 * it automatically. The invitation shows the contact's avatar and gender, a rich-text description
 * and an optional cover. initContentView draws the content and starts a one-second interval. Its
 * ticks redraw the remaining count through updateCountDown, and its completion calls openNavItem,
 * which joins the room for types 7 and 12 or shows a toast, then dismisses. The reject button is
 * shown only for type 7; it disposes the countdown and dismisses without joining. onDestroyView
 * undoes the event bus registration, and onDestroy disposes the countdown and tells ChatManager to
 * reset its counter and handle pending messages.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.miroro.zues.widget.span.SpanBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.Placeholders;
import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.BusinessService;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.widget.res.GenderDrawables;

/**
 * 同意的弹窗
 *
 */
public class IMAgreeDialog extends IMBaseDialog implements View.OnClickListener {

    private FrescoThumbnailView avatarView;
    private ImageView genderView;
    private SimpleDraweeSpanTextView titleView;
    private FrescoThumbnailView iconView;
    private SimpleDraweeSpanTextView countDownView;
    private View rejectView;
    private TextView timeRemainView;

    /**
     * Holds the running countdown subscription. It is disposed and nulled both on reject and in
     * onDestroy, so its completion callback cannot open the room after the user declined or after
     * the fragment is gone.
     */
    private Disposable countDownDisposable;

    private KasImMessage message;
    /**
     * Starting value of the countdown, set to 3 in onCreate. It must match the count given to the
     * interval in initContentView so that the last tick shows 0 just before completion.
     */
    private int countDownSeconds;

    private int titleColor;


    /**
     * Stores the message in the fragment arguments under the key onCreate reads back.
     * initContentView casts its sender to KasImContact and its body to ShareMessageBody, so only
     * such messages can be passed.
     */
    public static IMAgreeDialog newInstance(KasImMessage message) {
        Bundle args = new Bundle();
        args.putSerializable("KasImMessage", message);
        IMAgreeDialog fragment = new IMAgreeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (KasImMessage) getArguments().getSerializable("KasImMessage");
        countDownSeconds = 3;
        titleColor = ContextCompat.getColor(context, R.color.im_kas_black);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside does not close the dialog. The countdown can then end only by
        // completing, by reject or by an event.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_agree, container, false);

        avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_avatar);
        genderView = (ImageView) view.findViewById(R.id.iv_gender);
        titleView = (SimpleDraweeSpanTextView) view.findViewById(R.id.tv_title);
        iconView = (FrescoThumbnailView) view.findViewById(R.id.iv_icon);
        countDownView = (SimpleDraweeSpanTextView) view.findViewById(R.id.tv_count_down);

        rejectView = view.findViewById(R.id.tv_reject);
        rejectView.setOnClickListener(this);
        timeRemainView = (TextView) view.findViewById(R.id.tv_time_remain);

        EventBus.register(this);
        return view;
    }

    @Override
    public void initContentView(View view) {
        // The casts assume a share message from a contact; any other sender or body type throws
        // ClassCastException here.
        KasImContact contact = (KasImContact) message.sender;
        avatarView.loadImage(contact.avatarUrl, Placeholders.getPlaceholder(contact.gender), ImageSizes.AVATAR, ImageSizes.AVATAR);
        genderView.setImageResource(GenderDrawables.getGenderBigIcon(contact.gender));

        ShareMessageBody body = (ShareMessageBody) message.body;
        NavItem navItem = body.navItem;
        SpanBuilder builder = new SpanBuilder();
        ArrayList<RichText> richTextList = RichTextCache.parse(navItem.getDesc());
        // If RichTextCache.render reports failure, the raw description is appended as plain text
        // in the title color instead.
        if (!RichTextCache.render(context, builder, richTextList, 14, titleColor, titleView)) {
            builder.appendSpan(navItem.getDesc(), new ForegroundColorSpan(titleColor));
        }
        titleView.setDraweeSpanStringBuilder(builder);
        // With no cover URL the icon is hidden entirely rather than showing a placeholder.
        if (AppUtils.isNullOrNullString(navItem.getCover())) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.loadImage(navItem.getCover(), GenderDrawables.getPlaceholderColor(),
                    ImageSizes.ICON,
                    ImageSizes.ICON);
        }

        // Draws the starting value 3 immediately, because the first interval tick only arrives
        // after one second.
        updateCountDown(navItem, countDownSeconds);
        if (body.navItem.getType() == 7) {
            rejectView.setVisibility(View.VISIBLE);
        } else {
            rejectView.setVisibility(View.GONE);
        }
        // intervalRange(1, 3, 1, 1, SECONDS) waits one second, emits 1, 2 and 3 one second apart,
        // then completes. Ticks are moved to the main thread because they update views. Completion
        // opens the nav item, so the dialog acts on its own after about three seconds.
        countDownDisposable = Flowable.intervalRange(1L, 3L, 1L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> onCountDownTick(navItem, count),
                        throwable -> onError(throwable),
                        () -> onCountDownFinished(navItem));
    }

    /**
     * 倒计时Tick
     */
    private void onCountDownTick(NavItem navItem, Long count) throws Exception {
        // Turns the tick value into seconds left: with countDownSeconds at 3, tick 1 shows 2, tick
        // 2 shows 1 and tick 3 shows 0.
        int remainTime = countDownSeconds - (int) (count.longValue());
        updateCountDown(navItem, remainTime);
    }

    /**
     * 倒计时结束
     */
    private void onCountDownFinished(NavItem navItem) throws Exception {
        openNavItem(navItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        setMaxWidth(DensityUtils.dp2px(context, 300.0F), DensityUtils.dp2px(context, 20.0F));
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disposing here keeps a pending completion from calling openNavItem on a destroyed
        // dialog.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
        ChatManager.getInstance().resetMicRoomAgreeCount();
        ChatManager.getInstance().handlePendingMessage();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reject) {
            // The countdown is disposed before dismissing, so it cannot still complete and join
            // the room after the user rejected.
            if (countDownDisposable != null) {
                countDownDisposable.dispose();
                countDownDisposable = null;
            }
            dismiss();

            // Records feedback marks for the rejection with fixed codes.
            CSFeedbackMgr.markSingleDot("1003", "1003", "112");

            CSFeedbackMgr.getInstance().markMicListGlobalDot("46");
        }
    }

    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        // Events are ignored while the dialog is not showing; kind 11 closes it.
        if (isNotShowing()) {
            return;
        }
        if (event.kind == 11) {
            dismiss();
        }
    }

    /**
     * 跳转到相应页面
     */
    private void openNavItem(NavItem navItem) {
        // A null item returns without dismissing the dialog.
        if (navItem == null) {
            return;
        }
        int type = navItem.getType();
        // Only types 7 and 12 can be joined. Any other type shows the im_str_getnewversion
        // message, and the dialog is still dismissed at the end.
        if (type != 7 && type != 12) {
            ToastUtils.showRes(context, R.string.im_str_getnewversion);
        } else {
            BusinessService service = Router.getInstance().getComponent(BusinessService.class);
            if (service != null) {
                service.prepare();
            }

            CSFeedbackMgr.markSingleDot("1003", "1003", "111");

            ShareMessageBody body = (ShareMessageBody) message.body;
            // The feedback mark recorded differs for type 12 and type 7.
            if (body.navItem.getType() == 12) {
                CSFeedbackMgr.getInstance().markMicListGlobalDot("69");
            } else {
                CSFeedbackMgr.getInstance().markMicListGlobalDot("47");
            }

            // After joining, the agree counter is reset and ChatSessionManager drops all stored
            // share messages, not just this one.
            ActivityNavigator.joinMicRoomFromInvitation(context, navItem);
            ChatManager.getInstance().resetMicRoomAgreeCount();
            ChatSessionManager.getInstance().clearShareMessages();
        }
        dismiss();
    }

    /**
     * 更新倒计时数字
     */
    private void updateCountDown(NavItem navItem, int remainTime) {
        // Returns early while the views are not yet inflated.
        if (countDownView == null) {
            return;
        }
        // An empty name is replaced by a default string written back into the nav item, so later
        // ticks parse that same text.
        if (AppUtils.isNullOrNullString(navItem.getName())) {
            navItem.setName(context.getString(R.string.im_agree_mic_count_down));
        }
        SpanBuilder builder = new SpanBuilder();
        ArrayList<RichText> richTextList = RichTextCache.parse(navItem.getName());
        // Same rich-text fallback as the title, at size 15 and rendered into the count-down view.
        if (!RichTextCache.render(context, builder, richTextList, 15, titleColor, countDownView)) {
            builder.appendSpan(navItem.getName(), new ForegroundColorSpan(titleColor));
        }
        countDownView.setDraweeSpanStringBuilder(builder);
        timeRemainView.setText(String.valueOf(remainTime));
    }

    private static void onError(Throwable throwable) throws Exception {
    }
}
