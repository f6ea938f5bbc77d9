/*
 * Renders an emoji message row whose layout and direction depend on viewType, and resolves the
 * emoji's drawable through EmojiParser. Bodies of type "2" keep a small state in the body itself,
 * so rebinding a recycled row reuses the earlier result. State 0 asks the parser, state 1 shows
 * the first drawable and state 2 shows the result drawable; the parser callback moves the body to
 * state 2 and posts an event. Bodies of type "1" are parsed again on every bind. The row also acts
 * as a Drawable.Callback that forwards redraw and scheduling requests to the emoji view, and a
 * long press posts an event describing the message.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.TimedEvent;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.hermes.EmojiParser;

@SuppressLint("ViewConstructor")
public class EmojiMessageRow extends BaseMessageRow implements Drawable.Callback, View.OnLongClickListener {
    private View contentView;

    private FrescoThumbnailView emojiView;

    /**
     * Set in inflateLayout: false for viewType 3 and true for 4, then passed to the parser. It has
     * no initializer, so the value set during the super constructor survives.
     */
    private boolean fromSelf;

    public EmojiMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void inflateLayout(int viewType) {
        // Any viewType other than 3 or 4 inflates nothing and leaves every view field null.
        int layoutId = -1;
        if (viewType == 3) {
            layoutId = R.layout.im_item_message_emoji_to;
            fromSelf = false;
        } else if (viewType == 4) {
            layoutId = R.layout.im_item_message_emoji_from;
            fromSelf = true;
        }
        if (layoutId == -1) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);

        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.msg_image);
        nicknameView = findViewById(R.id.tv_nickname);
        emojiView = findViewById(R.id.msg_content);
        emojiView.setShowBubble(true);
        contentView = findViewById(R.id.ll_content);
    }

    @Override
    public void bindContent() {
        if (message == null) {
            return;
        }
        final EmojiMessageBody body = (EmojiMessageBody) message.body;
        contentView.setVisibility(VISIBLE);
        avatarView.setVisibility(VISIBLE);

        String emojiType = body.type;
        if (AppUtils.isNullOrNullString(emojiType)) {
            return;
        }
        // Any other type returns here without loading anything into emojiView.
        if (!emojiType.equals("1") && !emojiType.equals("2")) {
            return;
        }

        if (emojiType.equals("2")) {
            if (body.state == 0) {
                EmojiParser.Callback callback = null;
                // A callback is registered only when the body has a resultId; without one, a
                // successful parse leaves the body in state 1.
                if (!AppUtils.isNullOrNullString(body.resultId)) {
                    callback = new EmojiParser.Callback() {
                        @Override
                        public void onReady() {
                            // Moving to state 2 makes the next bind show resultDrawableId instead
                            // of drawableId.
                            body.state = 2;
                            EventBus.post(new BaseEvent(4, null));
                        }
                    };
                }
                // parse returns two resource ids: index 0 is shown now and stored as drawableId,
                // and index 1 is kept as resultDrawableId for state 2; null means the text could
                // not be parsed.
                int[] id = EmojiParser.getInstance().parse(context, body.text, body.resultId, callback, fromSelf);
                if (id != null) {
                    emojiView.loadResource(id[0]);
                    body.state = 1;
                    body.resultDrawableId = id[1];
                    body.drawableId = id[0];
                } else {
                    // Unparseable text goes straight to state 2 with the unsupported-emoji image
                    // for both ids, so later binds skip parsing.
                    body.state = 2;
                    body.resultDrawableId = R.drawable.im_unsupport_emoji;
                    body.drawableId = R.drawable.im_unsupport_emoji;
                    emojiView.loadResource(body.drawableId);
                }
            } else if (body.state == 1) {
                emojiView.loadResource(body.drawableId);
            } else if (body.state == 2) {
                emojiView.loadResource(body.resultDrawableId);
            }
        } else {
            // Type "1" bodies keep no state, so the parse repeats on each bind and only id[0] is
            // used.
            int[] id = EmojiParser.getInstance().parse(context, body.text, body.resultId, null, fromSelf);
            if (id != null) {
                emojiView.loadResource(id[0]);
            } else {
                emojiView.loadResource(R.drawable.im_unsupport_emoji);
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (emojiView != null) {
            emojiView.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long delay) {
        if (emojiView != null) {
            emojiView.postDelayed(runnable, delay);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        if (emojiView != null) {
            emojiView.removeCallbacks(runnable);
        }
    }

    @Override
    protected void initClickListener() {
        // Runs from the BaseMessageRow constructor after inflateLayout, so emojiView must already
        // have been found by then.
        super.initClickListener();
        emojiView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so no click follows; the event carries emojiView
        // with the sender's userId and the message's serverId.
        EventBus.post(new TimedEvent(100, emojiView, message.sender.userId, message.serverId));
        return true;
    }
}
