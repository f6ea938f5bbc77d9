/*
 * Shows one pocket message in a chat list and lets the user open it in a full-screen gallery.
 * inflateLayout picks the layout and views by message type and sets fromSelf. bindContent then
 * loads the image. When fromSelf is false it also attaches a PlaybackListener to the message,
 * which drives a percentage label, a progress bar and a resend button. A tap on a sent image
 * collects every pocket message in the adapter into the gallery lists and opens the activity's
 * gallery view over its root view. A long press posts a TimedEvent on the EventBus.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.gallery.GalleryImageItem;
import com.miroro.zues.widget.photoview.PhotoTransitioner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.PlaybackListener;
import tv.miroro.athena.model.event.TimedEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.PocketMessageBody;

/**
 * Type 19 selects the "to" layout with fromSelf false, and type 20 selects the "from" layout with
 * fromSelf true. For any other type nothing is inflated and every view field stays null, so
 * bindContent, initClickListener and the click handlers would dereference null.
 */
@SuppressLint("ViewConstructor")
public class PocketMessageRow extends BaseMessageRow implements Drawable.Callback, View.OnClickListener, View.OnLongClickListener {
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView resendButton;
    private FrescoThumbnailView imageContent;

    private PhotoTransitioner photoView;
    private Gallery gallery;
    /**
     * Passed unchanged to Gallery.setData as its mode argument; nothing in this class changes it.
     */
    private int galleryMode = 1;
    /**
     * 图片消息列表
     */
    private List<Object> imageItems = new ArrayList<Object>();

    /**
     * Holds one entry for every adapter message, with "" for messages that are not pockets, so its
     * indices follow message order. imageItems holds only the pocket items, and the two lists
     * share the same GalleryImageItem objects.
     */
    private List<Object> galleryItems = new ArrayList<Object>();

    /**
     * Index of the tapped message among pocket messages only. For messages [text, pocket A, text,
     * pocket B], tapping B gives 1 while galleryItems has 4 entries.
     */
    private int selectedPosition = 0;
    /**
     * Decides whether bindContent shows only the remote image or also tracks sending state.
     */
    private boolean fromSelf;

    public PocketMessageRow(Context context, int messageType) {
        super(context, messageType);
    }

    @Override
    public void inflateLayout(int messageType) {
        int layoutId = -1;
        if (messageType == 19) {
            layoutId = R.layout.im_item_message_pocket_to;
            fromSelf = false;
        } else if (messageType == 20) {
            layoutId = R.layout.im_item_message_pocket_from;
            fromSelf = true;
        }
        if (layoutId == -1) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.msg_image);
        nicknameView = findViewById(R.id.tv_nickname);
        imageContent = findViewById(R.id.msg_content);
        imageContent.setAutoPlayAnimations(true);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        resendButton = findViewById(R.id.iv_resend);
    }

    @Override
    public void bindContent() {
        if (message == null) {
            return;
        }
        // The body must be a PocketMessageBody or the cast throws. Keeping it in a final local
        // lets the listener later check that the row still shows this same body.
        final PocketMessageBody body = (PocketMessageBody) message.body;
        if (fromSelf) {
            // This branch never shows progress or resend, and it always loads the remote url.
            imageContent.loadImage(body.url, R.drawable.default_emoji_icon);
            progressText.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            resendButton.setVisibility(GONE);
        } else {
            LogUtils.debug("PocketMessageRow", "setupCustomView setListener");
            resendButton.setOnClickListener(this);
            // The listener stays on the message even after this row is rebound to another message.
            // Each callback therefore returns early unless message.body is still the captured
            // body, so an old message cannot change the views of a new one.
            message.setListener(new PlaybackListener() {
                @Override
                public void onStart() {
                    LogUtils.debug("PocketMessageRow", "setupCustomView onStart");
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    if (resendButton != null) {
                        resendButton.setVisibility(GONE);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    LogUtils.debug("PocketMessageRow", "setupCustomView onProgress=" + progress);
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(VISIBLE);
                        // A progress of 45 shows as "45%".
                        progressText.setText(progress + "%");
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    if (resendButton != null) {
                        resendButton.setVisibility(GONE);
                    }
                }

                @Override
                public void onStop() {
                    LogUtils.debug("PocketMessageRow", "setupCustomView onSuccess");
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    if (resendButton != null) {
                        resendButton.setVisibility(GONE);
                    }
                    // When sending finishes, the image is reloaded from the remote url in place of
                    // the local thumbnail.
                    imageContent.loadImage(body.url, R.drawable.default_emoji_icon);
                }

                // On error only the resend button stays visible; the code argument is not used.
                @Override
                public void onError(int code) {
                    LogUtils.error("PocketMessageRow", "setupCustomView onFailure");
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    if (resendButton != null) {
                        resendButton.setVisibility(VISIBLE);
                    }
                }
            });
            LogUtils.debug("PocketMessageRow", "localPath=" + body.localPath + ",localThumb=" + body.localThumb);
            // A sent message (state 2) uses the remote url. Otherwise the local thumbnail is used
            // if the file exists, and the remote url if it does not.
            if (body.state == 2) {
                imageContent.loadImage(body.url, R.drawable.default_emoji_icon);
            } else {
                if (new File(body.localThumb).exists()) {
                    imageContent.loadImage(body.localThumb, R.drawable.default_emoji_icon);
                } else {
                    imageContent.loadImage(body.url, R.drawable.default_emoji_icon);
                }
            }
            LogUtils.error("PocketMessageRow", "setupCustomView body.mState=" + body.state);
            // state: 1 sending, 2 sent, 3 failed
            if (body.state == 1) {
                // Any state other than 1, 2 or 3 leaves the three views as the previous binding
                // left them.
                progressText.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                resendButton.setVisibility(GONE);
            } else if (body.state == 2) {
                progressText.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                resendButton.setVisibility(GONE);
            } else if (body.state == 3) {
                progressText.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                resendButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Drawable.Callback methods forward to imageContent, so drawables attached to this row redraw
     * and schedule frames on that view. Before inflation they do nothing.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (imageContent != null) {
            imageContent.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        if (imageContent != null) {
            imageContent.postDelayed(runnable, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        if (imageContent != null) {
            imageContent.removeCallbacks(runnable);
        }
    }

    @Override
    protected void initClickListener() {
        super.initClickListener();
        // Needs imageContent from inflateLayout, so it must run after a layout was inflated.
        imageContent.setOnClickListener(this);
        imageContent.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Event code 100 carries the image view, the sender's user id and the server id. Returning
        // true consumes the long press.
        EventBus.post(new TimedEvent(100, imageContent, message.sender.userId, message.serverId));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_resend) {
            // Resend hands the whole message back to ChatManager; this row does not change its
            // views here.
            ChatManager.getInstance().resendPocketMessage(message);
        } else if (v.getId() == R.id.msg_content) {
            final PocketMessageBody body = (PocketMessageBody) message.body;
            // Only sent images (state 2) open the gallery, and never while the callback reports a
            // party room.
            if (body.state != 2 || ChatManager.getCallback().isInPartyRoom()) {
                return;
            }
            collectGalleryItems();
            if (imageItems.isEmpty()) {
                return;
            }
            // context must be an Activity or the cast throws. If the activity lacks rlRoot or
            // expand_image, no gallery opens.
            View rootView = ((Activity) context).findViewById(R.id.rlRoot);
            gallery = ((Activity) context).findViewById(R.id.expand_image);
            if (rootView != null && gallery != null) {
                photoView = new PhotoTransitioner(rootView, gallery);
                photoView.open(this);
                // imageItems was just filled by collectGalleryItems, so selectedPosition indexes
                // into it.
                gallery.setData(imageItems, galleryItems, photoView, galleryMode, null, selectedPosition, false, false);
                gallery.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds both lists from scratch on each tap. count starts at -1 so the first pocket message
     * gets index 0. Each item takes the local file if it exists, then the url. If neither is set,
     * the item is still added without a url.
     */
    private void collectGalleryItems() {
        imageItems.clear();
        galleryItems.clear();
        int count = -1;
        // Unchecked cast: it assumes the adapter's messages are KasImMessage objects.
        for (KasImMessage kasImMessage : (List<KasImMessage>) adapter.getMessages()) {
            if (kasImMessage.body instanceof PocketMessageBody) {
                count++;
                PocketMessageBody body = (PocketMessageBody) kasImMessage.body;
                if (body == message.body) {
                    selectedPosition = count;
                }
                GalleryImageItem galleryImageItem = new GalleryImageItem();
                if (!AppUtils.isNullOrNullString(body.localPath) && new File(body.localPath).exists()) {
                    galleryImageItem.setUrl(body.localPath);
                } else if (!AppUtils.isNullOrNullString(body.url)) {
                    galleryImageItem.setUrl(body.url);
                }
                galleryItems.add(galleryImageItem);
                imageItems.add(galleryImageItem);
            } else {
                galleryItems.add("");
            }
        }
    }
}
