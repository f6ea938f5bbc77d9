/*
 * Renders one group-application message row: a title, an optional description, the sender nickname
 * followed by medal images, agree/refuse buttons set by state, and an optional creator block, all
 * read from the TencentMessageBody's NavItem. inflateLayout wires both buttons to onClick.
 * bindContent must then run with message set, because it caches messageBody and clears the
 * processing flag. onClick checks the network and then agrees at once or confirms before refusing.
 * agreeOrRefuse sends one request at a time, and its callback rewrites the NavItem type and calls
 * refreshItem so the buttons are redrawn from the new type.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.miroro.zues.widget.span.SpanBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import java.util.ArrayList;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.Placeholders;
import tv.miroro.athena.R;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.ui.dialog.KickOutConfirmDialog;
import tv.miroro.athena.ui.dialog.SingleButtonDialog;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;

/**
 * Description : QQ群通知列表item
 */

public class TencentApplyRow extends BaseMessageRow implements View.OnClickListener
{
    /**
     * Pixel sizes shared by every row, where 0 means not yet computed. The first row constructed
     * converts them from sp with its own context, and later rows reuse the cached values.
     */
    private static int medalIconSize = 0;
    private static int nameTextSize = 0;
    private SimpleDraweeSpanTextView titleView, descView, richNicknameView;
    private TextView agreeButton, refuseButton;
    private FrescoThumbnailView groupImageView;
    private TextView groupNameView;
    private LinearLayout groupInfoLayout;
    private TencentMessageBody messageBody;
    /**
     * Blocks a second request while one is in flight; agreeOrRefuse sets it, and the request
     * callback or a rebind clears it.
     */
    private boolean processing = false;

    public TencentApplyRow(Context context, int type)
    {
        super(context, type);
        if (medalIconSize == 0)
        {
            medalIconSize = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17.0F, this.context);
        }
        if (nameTextSize == 0)
        {
            nameTextSize = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, this.context);
        }
    }

    @Override
    public void inflateLayout(int type)
    {
        LayoutInflater.from(context).inflate(R.layout.im_item_message_tencent, this, true);
        timeView = (TextView) findViewById(R.id.tv_time);
        avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
        richNicknameView = (SimpleDraweeSpanTextView) findViewById(R.id.tv_rich_nickname);
        titleView = (SimpleDraweeSpanTextView) findViewById(R.id.tv_apply_title);
        descView = (SimpleDraweeSpanTextView) findViewById(R.id.tv_apply_reason);
        refuseButton = (TextView) findViewById(R.id.tv_apply_refuse);
        agreeButton = (TextView) findViewById(R.id.tv_apply_agree);
        groupInfoLayout = (LinearLayout) findViewById(R.id.ll_qq_group_info);
        groupImageView = (FrescoThumbnailView) findViewById(R.id.iv_group_image);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);

        // Both buttons route to onClick, which tells them apart by view id.
        refuseButton.setOnClickListener(TencentApplyRow.this);
        agreeButton.setOnClickListener(TencentApplyRow.this);
    }

    @Override
    public void bindContent()
    {
        if (message == null)
        {
            return;
        }
        // The cast assumes this row is bound only to messages whose body is a TencentMessageBody,
        // and navItem is then used here without a null check.
        messageBody = (TencentMessageBody) message.body;
        ArrayList<RichText> richTexts = RichTextCache.parse(messageBody.navItem.getName());
        SpanBuilder builder = new SpanBuilder();
        // The title is parsed into rich-text segments and rendered at nameTextSize in gray;
        // titleView is passed along to the renderer.
        RichTextCache.render(context, builder, richTexts, nameTextSize, ContextCompat.getColor(context, R.color.im_kas_gray), titleView);
        titleView.setDraweeSpanStringBuilder(builder);

        // The description view is hidden when the text is null or a null-string, so rows with no
        // reason take no space.
        if (AppUtils.isNullOrNullString(messageBody.navItem.getDesc()))
        {
            descView.setVisibility(GONE);
        } else
        {
            descView.setVisibility(VISIBLE);
            richTexts = RichTextCache.parse(messageBody.navItem.getDesc());
            SpanBuilder descBuilder = new SpanBuilder();
            RichTextCache.render(context, descBuilder, richTexts, nameTextSize, ContextCompat.getColor(context, R.color.im_kas_littlegray), descView);
            descView.setDraweeSpanStringBuilder(descBuilder);
        }

        SpanBuilder nicknameBuilder = new SpanBuilder();
        String text = message.sender.nickname;
        nicknameBuilder.append(text);
        // After the plain nickname, each medal URL becomes an image span of medalIconSize by
        // medalIconSize, separated by two spaces, with the default medal drawable passed as the
        // fallback icon.
        if (messageBody.medalList != null)
        {
            for (String medals : messageBody.medalList)
            {
                nicknameBuilder.append("  ");
                nicknameBuilder.appendImage(context, medals, R.drawable.im_default_medal_icon, medalIconSize, medalIconSize);
            }
        }
        richNicknameView.setDraweeSpanStringBuilder(nicknameBuilder);

        // The NavItem type picks the button state. Only 201 shows refuse and enables agree; 200,
        // 202 and 203 hide refuse and disable agree, differing only in background and label. Any
        // other type leaves the buttons as they currently are.
        if (messageBody.navItem.getType() == 200)
        {
            // 无权限
            refuseButton.setVisibility(INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_no_permission);
            agreeButton.setText(R.string.im_agree);
            agreeButton.setEnabled(false);
        } else if (messageBody.navItem.getType() == 201)
        {
            // 第一个状态：新邀请
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accept);
            agreeButton.setText(R.string.im_agree);
            agreeButton.setEnabled(true);
        } else if (messageBody.navItem.getType() == 202)
        {
            // 第二个状态：已同意
            refuseButton.setVisibility(INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accepted);
            agreeButton.setText(R.string.im_agreed);
            agreeButton.setEnabled(false);
        } else if (messageBody.navItem.getType() == 203)
        {
            // 第三个状态：已拒绝
            refuseButton.setVisibility(INVISIBLE);
            agreeButton.setBackgroundResource(R.drawable.im_tencent_btn_accepted);
            agreeButton.setText(R.string.im_refused);
            agreeButton.setEnabled(false);
        }

        NavItem navItem = messageBody.navItem;
        // The creator block appears only when a creator nickname is present, and the avatar
        // placeholder is chosen from the gender.
        if (!AppUtils.isNullOrNullString(navItem.getCreatorNickname()))
        {
            groupInfoLayout.setVisibility(VISIBLE);
            groupImageView.loadImage(navItem.getCreatorAvatar(),
                    Placeholders.getPlaceholder(navItem.getGender()),
                    ImageSizes.DEFAULT,
                    ImageSizes.DEFAULT);
            groupNameView.setText(navItem.getCreatorNickname());
        } else
        {
            groupInfoLayout.setVisibility(GONE);
        }
        // Rebinding clears the in-flight flag, so a refreshed row accepts taps again.
        processing = false;
    }


    /**
     * Action code sent when the refuse dialog's checkbox is checked; an unchecked refusal sends -1
     * and agree sends 0.
     */
    private static final int CMD_IGNORE = -3;  //忽略

    @Override
    public void onClick(View v)
    {
        // Taps before bindContent, or on a body without a NavItem, do nothing.
        if (messageBody == null || messageBody.navItem == null)
        {
            return;
        }
        if (!DensityUtils.isNetworkAvailable())
        {
            ToastUtils.showRes(context, R.string.im_s_no_available_network);
            return;
        }
        final int id = v.getId();
        if (id == R.id.tv_apply_agree)
        {
            // 0：同意
            agreeOrRefuse(0);
        } else if (id == R.id.tv_apply_refuse)
        {
            // A refusal needs confirmation, and the dialog's checked flag chooses CMD_IGNORE over
            // -1. Casting context to FragmentActivity requires the row to sit inside one.
            new KickOutConfirmDialog.Builder().setTitle(context.getString(R.string.im_qq_refuse_title))
                    .setContent(context.getString(R.string.im_qq_group_ignore))
                    .setCallback(new KickOutConfirmDialog.ConfirmCallback()
                    {
                        @Override
                        public void onConfirm(boolean checked, KickOutConfirmDialog dialog)
                        {
                            // -1：拒绝
                            int cmd = checked ? CMD_IGNORE : -1;
                            agreeOrRefuse(cmd);
                            dialog.dismissAllowingStateLoss();
                        }
                    })
                    .build().show(((FragmentActivity) context).getSupportFragmentManager(), "kickOutConfirmDialog");
        }
    }

    private void agreeOrRefuse(final int action)
    {
        // Drops taps while a request is pending; for example, two fast taps on agree send only one
        // request.
        if (processing)
        {
            return;
        }
        processing = true;
        // Capturing the item and message in final locals makes the callback update the ones that
        // were tapped, even if the fields change before it runs.
        final NavItem item = messageBody.navItem;
        final KasImMessage applyMessage = message;
        ChatManager.getCallback().agreeOrRefuseGroupApplication(AppUtils.parseInt(item.getTargetKey()),
                action,
                new ApiActionCallback()
                {
                    @Override
                    public void onStart()
                    {
                    }

                    @Override
                    public void onSuccess()
                    {
                        if (processing)
                        {
                            processing = false;
                        }
                        if (context != null)
                        {
                            ToastUtils.showRes(context, R.string.im_operate_success);
                        }
                        // On success the action maps to a display type: 0 becomes 202 and -1 or
                        // CMD_IGNORE become 203. refreshItem then redraws the row from that type.
                        if (action == 0)
                        {
                            item.setType(202);
                        } else if (action == -1 || action == CMD_IGNORE)
                        {
                            item.setType(203);
                        }
                        refreshItem();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, Throwable throwable)
                    {
                        if (processing)
                        {
                            processing = false;
                        }
                        // Nothing is shown without a context or on a finishing activity.
                        // IMUtils.handleErrorCode gets the first chance, and a true result ends
                        // the handling.
                        if (context == null)
                        {
                            return;
                        }
                        FragmentActivity activity = (FragmentActivity) context;
                        if (activity.isFinishing())
                        {
                            return;
                        }
                        if (IMUtils.handleErrorCode(activity, errorCode, null))
                        {
                            return;
                        }
                        switch (errorCode)
                        {
                            // 没有权限
                            case -117:
                            {
                                // For -117 a dialog shows the server's message, or a formatted
                                // text naming the sender when none came back. The item becomes
                                // type 200 so both buttons are disabled, and the message is passed
                                // to ChatSessionManager.addMessage.
                                String msg;
                                if (AppUtils.isNullOrNullString(errorMsg))
                                {
                                    msg = activity.getString(R.string.im_tencent_no_persmission, applyMessage.sender.nickname);
                                } else
                                {
                                    msg = errorMsg;
                                }
                                SingleButtonDialog.newInstance(activity.getString(R.string.im_tencent_auth_expired_title),
                                        msg, activity.getString(R.string.im_tencent_auth_expired_confirm))
                                        .show(activity.getSupportFragmentManager(), "NoPermissionDialog");

                                item.setType(200);
                                refreshItem();
                                ChatSessionManager.getInstance().addMessage(applyMessage);
                            }
                            break;
                            default:
                            {
                                // Other errors are shown as a toast with the server's text,
                                // falling back to a generic string when it is empty.
                                if (AppUtils.isNullOrNullString(errorMsg))
                                {
                                    errorMsg = activity.getString(R.string.im_subscribe_failed);
                                }
                                ToastUtils.show(activity, errorMsg);
                            }
                        }
                    }
                });
    }
}
