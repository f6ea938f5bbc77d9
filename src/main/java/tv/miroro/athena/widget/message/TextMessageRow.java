/*
 * Shows a text chat message either in a bubble whose side is chosen by the row type or, for
 * message type 6, as plain text in the time view. Emoji content is parsed with this row as the
 * Drawable.Callback, so emoji drawables redraw and schedule their frames through contentView.
 * Tapping the content can start a video call when the text holds a fixed marker, and a long press
 * posts a TimedEvent on the EventBus.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.span.SpanBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.event.TimedEvent;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.hermes.EmojiParser;

@SuppressLint("ViewConstructor")
public class TextMessageRow extends BaseMessageRow implements Drawable.Callback, View.OnLongClickListener
{
    private SimpleDraweeSpanTextView contentView;
    private View contentLayout;

    public TextMessageRow(Context context, int type)
    {
        super(context, type);
    }

    @Override
    public void inflateLayout(int type)
    {
        // Types 1 and 10 use the outgoing layout and type 2 the incoming one. Any other type
        // inflates nothing and leaves every view field null.
        int layoutId = -1;
        if (type == 1 || type == 10)
        {
            layoutId = R.layout.im_item_message_text_to;
        } else if (type == 2)
        {
            layoutId = R.layout.im_item_message_text_from;
        }
        if (layoutId == -1)
        {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        timeView = (TextView) findViewById(R.id.tv_time);
        avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        contentView = (SimpleDraweeSpanTextView) findViewById(R.id.msg_content);
        contentLayout = findViewById(R.id.ll_content);
    }

    private void dialPhoneNumber()
    {
        String s = contentView.getText().toString();
        // Only content containing the fixed marker string starts a call; any other tap does
        // nothing.
        if (AppUtils.isNullOrNullString(s) || !s.contains("[0_\u7535\u8bdd]"))
        {
            return;
        }
        long uid;
        // When IMUtils.isCurrentContact holds for the sender, the receiver's id is dialed;
        // otherwise the sender's id is used.
        if (IMUtils.isCurrentContact(message.sender))
        {
            uid = AppUtils.parseLong(message.receiver.userId);
        } else
        {
            uid = AppUtils.parseLong(message.sender.userId);
        }
        // While in a party room the call is refused with a toast instead.
        if (ChatManager.getCallback().isInPartyRoom())
        {
            ToastUtils.showRes(getContext(), R.string.im_chat_cannot_call);
        } else
        {
            IMUtils.startVideoCall(getContext(), uid);
        }
    }

    @Override
    public void bindContent()
    {
        if (message == null)
        {
            return;
        }
        TextMessageBody body = (TextMessageBody) message.body;
        // Message type 6 hides the bubble and avatar and puts the body text into the time view.
        if (message.type == 6)
        {
            contentLayout.setVisibility(GONE);
            avatarView.setVisibility(GONE);
            timeView.setVisibility(VISIBLE);
            timeView.setText(body.content);
        } else
        {
            contentLayout.setVisibility(VISIBLE);
            contentView.setOnClickListener(TextMessageRow.this::onContentClick);
            avatarView.setVisibility(VISIBLE);
            // Content with no rich texts, or with exactly one plain segment, goes through
            // EmojiParser at the view's text size. Anything richer is rendered from richTexts at
            // size 14 in black.
            if (AppUtils.isCollectionEmpty(body.richTexts) || (body.richTexts.size() == 1 && body.richTexts.get(0).type == RichText.TYPE_PLAIN))
            {
                EmojiParser emojiParser = EmojiParser.getInstance();
                contentView.setText(emojiParser.parse(context, body.content, (int) contentView.getTextSize(), this));
            } else
            {
                SpanBuilder builder = new SpanBuilder();
                RichTextCache.render(context, builder, body.richTexts, 14, ContextCompat.getColor(context,
                        R.color.im_kas_black), contentView);
                contentView.setText(builder);
            }
        }
    }

    private void onContentClick(View v)
    {
        dialPhoneNumber();
    }

    @Override
    public void invalidateDrawable(Drawable who)
    {
        if (contentView != null)
        {
            contentView.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when)
    {
        if (contentView != null)
        {
            // Drawables give an absolute uptime, so subtracting the current uptime gives the delay
            // postDelayed expects; for example, when 1500 at uptime 1000 posts after 500 ms.
            contentView.postDelayed(what, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what)
    {
        if (contentView != null)
        {
            contentView.removeCallbacks(what);
        }
    }

    @Override
    protected void initClickListener()
    {
        super.initClickListener();
        // The long-press listener is attached once here, whereas the content click listener is set
        // again on every bind that is not type 6.
        contentView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v)
    {
        // The event carries 100, the content view, the sender id and the creation time. Returning
        // true consumes the press.
        EventBus.post(new TimedEvent(100, contentView, message.sender.userId, message.createdAt));
        return true;
    }
}
