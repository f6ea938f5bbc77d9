/*
 * Renders one voice chat message as a list row. The row shows a bubble whose width grows with the
 * clip length, a duration label, a read-status label and an icon for the send or playback state.
 * inflateLayout picks the sent or received layout, and bindContent fills it from the message and
 * installs a fresh VoicePlayer click listener. A long press posts an event carrying the bubble.
 * Each bind redraws the row from the state stored in the message body.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.TimedEvent;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.common.VoicePlayer;

@SuppressLint("ViewConstructor")
public class VoiceMessageRow extends BaseMessageRow implements View.OnLongClickListener
{
    private TextView voiceLengthText;
    private TextView statusText;
    private TextView durationText;
    private ImageView voiceIcon;
    private LinearLayout voiceContainer;
    private LinearLayout contentLayout;
    private ProgressBar waitingBar;  // waiting indicator
    /**
     * Widest bubble in pixels, read once from a dimension resource; clips of 15 seconds or more
     * use this full width.
     */
    private int maxLength;

    public VoiceMessageRow(Context context, int type)
    {
        super(context, type);
        maxLength = this.context.getResources().getDimensionPixelSize(R.dimen.im_message_voice_max_length);
    }

    @Override
    public void inflateLayout(int viewType)
    {
        int layoutId = -1;
        // View type 5 is the sent layout and 6 the received one; any other type inflates nothing.
        if (viewType == 5)
        {
            layoutId = R.layout.im_item_message_voice_to;
        }
        else if (viewType == 6)
        {
            layoutId = R.layout.im_item_message_voice_from;
        }
        if (layoutId == -1)
        {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        timeView = (TextView) findViewById(R.id.tv_time);
        avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        voiceLengthText = (TextView) findViewById(R.id.tv_voice_length);
        statusText = (TextView) findViewById(R.id.tv_msg_status);
        durationText = (TextView) findViewById(R.id.tv_msg_duration);
        voiceIcon = (ImageView) findViewById(R.id.iv_msg_voice);
        voiceContainer = (LinearLayout) findViewById(R.id.ll_voice_container);
        waitingBar = (ProgressBar) findViewById(R.id.pb_waiting);
        // The spinner starts hidden; bindContent shows it only for state 1.
        waitingBar.setVisibility(View.GONE);
        // This is the same view as voiceContainer, so taps and long presses land on one bubble.
        contentLayout = (LinearLayout) findViewById(R.id.ll_voice_container);
    }

    @Override
    public void bindContent()
    {
        if (null == message)
        {
            return;
        }

        // Direction 1 never shows the status label; other directions show it until the message is
        // selfOwned.
        if (message.direction == 1)
        {
            statusText.setVisibility(GONE);
        }
        else
        {
            statusText.setVisibility(message.selfOwned ? GONE : VISIBLE);
        }

        VoiceMessageBody voiceMessageBody = (VoiceMessageBody) message.body;
        int voiceLength = voiceMessageBody.length;
        durationText.setText(IMUtils.formatVoiceLength(getContext(), voiceLength));
        int length;
        // Width scales linearly below 15 seconds. With a 300 px maximum, for example, 6 seconds
        // gives 6 / 15 * 300 = 120 px, 20 seconds is capped at 300 px and 0 seconds gives zero
        // width.
        if (voiceLength < 15)
        {
            length = (int) (voiceLength * 1.0 / 15 * maxLength);
        }
        else
        {
            length = maxLength;
        }

        ViewGroup.LayoutParams voiceLengthParams = voiceLengthText.getLayoutParams();
        voiceLengthParams.width = length;
        voiceLengthText.setLayoutParams(voiceLengthParams);
        // A new listener bound to the current message replaces the previous one on every bind, so
        // a recycled row plays the message it now shows.
        VoicePlayer.VoicePlayClickListener listener = new VoicePlayer.VoicePlayClickListener(context, message);
        voiceContainer.setOnClickListener(listener);

        // State 4 is the only state that starts the icon animation.
        int state = voiceMessageBody.state;
        if (state == 1)
        {
            //正在发送
            waitingBar.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.GONE);
        }
        else if (state == 3)
        {
            //发送完成
            waitingBar.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            // Direction 2 uses the received drawables; every other direction uses the sent ones.
            if (message.direction == 2)
            {
                voiceIcon.setImageResource(R.drawable.im_chatfrom_voice_playing03);
            }
            else
            {
                voiceIcon.setImageResource(R.drawable.im_chatto_voice_playing03);
            }
        }
        else if (state == 2)
        {
            //发送失败
            waitingBar.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.drawable.im_net_error);
        }
        else if (state == 4)
        {
            waitingBar.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            if (message.direction == 2)
            {
                voiceIcon.setImageResource(R.drawable.im_animation_voice_from);
            }
            else
            {
                voiceIcon.setImageResource(R.drawable.im_animation_voice_to);
            }

            if (voiceIcon != null)
            {
                Drawable drawable = voiceIcon.getDrawable();
                // The type check leaves a drawable that is not an animation static.
                if (drawable instanceof AnimationDrawable)
                {
                    final AnimationDrawable animation = (AnimationDrawable) drawable;
                    animation.start();
                }
            }
        }
        else
        {
            //准备开始播放
            waitingBar.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.VISIBLE);
            // The current animation is stopped before its drawable is replaced, so one started for
            // state 4 on an earlier binding of this row does not keep running.
            Drawable drawable = voiceIcon.getDrawable();
            if (drawable instanceof AnimationDrawable)
            {
                final AnimationDrawable animation = (AnimationDrawable) drawable;
                animation.stop();
            }

            if (message.direction == 2)
            {
                voiceIcon.setImageResource(R.drawable.im_chatfrom_voice_playing03);
            }
            else
            {
                voiceIcon.setImageResource(R.drawable.im_chatto_voice_playing03);
            }
        }
    }

    @Override
    protected void initClickListener()
    {
        super.initClickListener();
        // The long press is added after the base-class listeners and relies on contentLayout being
        // set by inflateLayout.
        contentLayout.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Event code 100 uses the bubble as its anchor and carries the sender's user id and the
        // message id; returning true consumes the press.
        EventBus.post(new TimedEvent(100, contentLayout, message.sender.userId, message.serverId));
        return true;
    }
}
