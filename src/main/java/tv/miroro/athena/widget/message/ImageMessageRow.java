/*
 * Renders an image message as a sized thumbnail inside a bubble, shows transfer progress and a
 * resend button for one direction, and opens a full-screen gallery of the conversation's images on
 * tap. bindContent sizes the view with computeSize and installs a failure drawable from
 * createFailureDrawable. It then loads a local file when one exists, or the network thumbnail
 * otherwise. The size limits, failure drawables and both bubble configurations are static, so they
 * are built once and shared by every row. On tap, collectImages walks the adapter's messages to
 * build the URL lists and the start index the pager opens with.
 */
package tv.miroro.athena.widget.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.bubble.BubbleConfig;
import com.miroro.zues.widget.photoview.PhotoTransitioner;
import com.miroro.zues.widget.photoview.PhotoViewAdapter;
import com.miroro.zues.widget.photoview.PhotoViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.GoldenRatioDrawable;
import tv.miroro.athena.model.PlaybackListener;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.internal.core.utils.UriUtils;

public class ImageMessageRow extends BaseMessageRow implements View.OnClickListener {
    private PhotoTransitioner photoView;
    /**
     * URLs of image messages only, in adapter order; the gallery pages through this list.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Holds one entry per adapter message, with an empty string for each non-image message, so its
     * indices follow message positions rather than those of imageUrls.
     */
    private List<String> originalUrls = new ArrayList<>();
    /**
     * Index of this row's image within imageUrls, set by collectImages.
     */
    private int currentIndex = 0;

    private FrescoThumbnailView imageView;
    private ImageView resendView;
    private TextView progressText;
    private ProgressBar progressBar;
    private boolean fromSelf;

    /**
     * Computed once, from the first context that reaches computeSize, then reused by all rows;
     * zero means not yet computed.
     */
    private static int maxWidthPx;
    private static int minHeightPx;
    /**
     * Pixel size computed by computeSize for the bound message; collectImages also reads it.
     */
    private int width, height;

    /**
     * Weakly held per-direction templates for failure drawables; once one is collected, the next
     * request decodes the bitmaps again.
     */
    private static WeakReference<GoldenRatioDrawable> fromFailureCache;
    private static WeakReference<GoldenRatioDrawable> toFailureCache;

    private static BubbleConfig fromBubbleConfig;
    private static BubbleConfig toBubbleConfig;

    public ImageMessageRow(Context context, int viewType) {
        super(context, viewType);
        // The bubble configs are built after super returns; they are first read in bindContent,
        // which comes later.
        initFromConfig();
        initToConfig();
    }

    @Override
    public void inflateLayout(int viewType) {
        int layoutId = -1;
        // viewType 11 inflates the _to layout with fromSelf false, and 12 the _from layout with
        // fromSelf true; other values inflate nothing.
        if (viewType == 11) {
            layoutId = R.layout.im_item_message_image_to;
            fromSelf = false;
        } else if (viewType == 12) {
            layoutId = R.layout.im_item_message_image_from;
            fromSelf = true;
        }
        if (layoutId == -1) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.msg_image);
        nicknameView = findViewById(R.id.tv_nickname);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        resendView = findViewById(R.id.iv_resend);
        imageView = findViewById(R.id.msg_content);
        imageView.setShowBubble(true);
        imageView.setShowBorder(true);
        // This row handles clicks on both the image and the resend button, and onClick tells them
        // apart by view id.
        findViewById(R.id.msg_content).setOnClickListener(this);
        resendView.setOnClickListener(this);
    }

    @Override
    public void bindContent() {
        if (message == null) {
            return;
        }
        final ImageMessageBody body = (ImageMessageBody) message.body;
        // The size is recomputed on each bind because a recycled row may receive a message with
        // different dimensions.
        computeSize(body.width, body.height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setLoadingDrawable(ContextCompat.getDrawable(context, R.drawable.im_fresco_loading_progress));

        // The same drawable serves as failure and placeholder, so an unloaded image and a failed
        // one look alike.
        Drawable drawable = createFailureDrawable(width, height, fromSelf);
        imageView.setFailureDrawable(drawable);
        imageView.setPlaceholderDrawable(drawable);

        // Rows with fromSelf true never show progress or resend; only the other direction tracks
        // transfer state.
        if (fromSelf) {
            loadImage(body.localPath, body.thumbnailUrl, width, height, fromSelf);
            progressText.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            resendView.setVisibility(GONE);
        } else {
            // The listener stays on the message after this row is rebound. Each callback checks
            // that the row still holds this body and otherwise does nothing, so a recycled row is
            // not updated by an old transfer.
            message.setListener(new PlaybackListener() {
                @Override
                public void onStart() {
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(GONE);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(VISIBLE);
                        progressText.setText(progress + "%");
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(GONE);
                    }
                }

                @Override
                public void onStop() {
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(GONE);
                    }
                }

                @Override
                public void onError(int error) {
                    if (message == null || message.body != body) {
                        return;
                    }
                    if (progressText != null) {
                        progressText.setVisibility(GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    if (resendView != null) {
                        resendView.setVisibility(VISIBLE);
                    }
                }
            });
            loadImage(body.localPath, body.thumbnailUrl, width, height, fromSelf);
            // Restores the transfer views for a row bound mid-transfer: state 1 shows progress, 2
            // hides all three views and 3 shows resend. Other values leave the three views as they
            // are.
            if (body.state == 1) {
                progressText.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                resendView.setVisibility(GONE);
            } else if (body.state == 2) {
                progressText.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                resendView.setVisibility(GONE);
            } else if (body.state == 3) {
                progressText.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                resendView.setVisibility(VISIBLE);
            }
        }
    }

    private void loadImage(String localUri, String netUrl, int w, int h, boolean fromSelf) {
        imageView.setBubbleConfig(fromSelf ? fromBubbleConfig : toBubbleConfig);

        // A null localUri falls back to the network thumbnail.
        try {
            File file = localUri == null ? null : new File(localUri);
            // A path that is set but whose file no longer exists also falls back to netUrl; any
            // exception while loading is dropped and the placeholder stays.
            if (file != null && file.exists()) {
                imageView.loadImage(UriUtils.fromFilePath(localUri), android.R.color.transparent, w, h);
            } else {
                imageView.loadImage(netUrl, android.R.color.transparent, w, h);
            }
        } catch (Exception ignore) {
        }
    }


    @Override
    public void onClick(View v) {
        // The later cast requires the row's context to be an Activity that holds both the
        // expand_image pager and the rlRoot view.
        if (v.getId() == R.id.msg_content) {
            collectImages();
            if (imageUrls.isEmpty()) {
                return;
            }
            final PhotoViewPager pager = ((Activity) context).findViewById(R.id.expand_image);
            // The pager belongs to the Activity and is shared by every row, so it is initialised
            // only once.
            if (!pager.isInitialized()) {
                pager.initView(context);
            }
            // The back listener is replaced on every tap and forwards the back press to the page
            // currently shown.
            pager.setBackListener(new PhotoViewPager.OnBackListener() {
                @Override
                public void onBack() {
                    ((PhotoViewAdapter) pager.getPagerAdapter()).getPrimaryView().clickVisibleViews();
                }
            });
            View parent = ((Activity) context).findViewById(R.id.rlRoot);
            if (parent == null || pager == null) {
                return;
            }
            // A new transitioner is built on each tap and opened from this row; the pager then
            // gets a fresh adapter with both URL lists and jumps to currentIndex.
            photoView = new PhotoTransitioner(parent, pager);
            photoView.open(this);
            pager.setPagerAdapter(new PhotoViewAdapter(photoView, context, imageUrls, originalUrls));
            pager.setPicUrls(imageUrls);
            pager.setCurrentPage(currentIndex);
        } else if (v.getId() == R.id.iv_resend) {
            // Hides the button before asking ChatManager to send the same message again.
            resendView.setVisibility(GONE);
            ChatManager.getInstance().sendImageMessage(message);
        }
    }

    private void collectImages() {
        imageUrls.clear();
        originalUrls.clear();
        // Starts at -1 so the first image found gets index 0. Example: messages [text, image A,
        // text, image B] with B in this row give currentIndex 1, imageUrls [A, B] and originalUrls
        // ["", A, "", B].
        int count = -1;
        for (KasImMessage msg : (List<KasImMessage>) adapter.getMessages()) {
            if (msg.body instanceof ImageMessageBody) {
                count += 1;
                ImageMessageBody body = (ImageMessageBody) msg.body;
                // Matched by body identity, not equality, so only this row's own message sets
                // currentIndex.
                if (body == message.body) {
                    currentIndex = count;
                }
                // An existing local file wins over any network URL.
                if (!AppUtils.isNullOrNullString(body.localPath) && new File(body.localPath).exists()) {
                    imageUrls.add(UriUtils.fromFilePath(body.localPath));
                    originalUrls.add(UriUtils.fromFilePath(body.localPath));
                } else {
                    // The test uses this row's own width and height, and a side equals minHeightPx
                    // when computeSize clamped it. The same branch therefore applies to every
                    // remote image in the list: originUrl, then normalUrl, then thumbnailUrl;
                    // otherwise normalUrl, then thumbnailUrl.
                    if (height == minHeightPx || width == minHeightPx) {
                        if (!AppUtils.isNullOrNullString(body.originUrl)) {
                            imageUrls.add(body.originUrl);
                            originalUrls.add(body.originUrl);
                        } else if (!AppUtils.isNullOrNullString(body.normalUrl)) {
                            imageUrls.add(body.normalUrl);
                            originalUrls.add(body.normalUrl);
                        } else {
                            imageUrls.add(body.thumbnailUrl);
                            originalUrls.add(body.thumbnailUrl);
                        }
                    } else {
                        if (!AppUtils.isNullOrNullString(body.normalUrl)) {
                            imageUrls.add(body.normalUrl);
                            originalUrls.add(body.normalUrl);
                        } else {
                            imageUrls.add(body.thumbnailUrl);
                            originalUrls.add(body.thumbnailUrl);
                        }
                    }
                }
            } else {
                originalUrls.add("");
            }
        }
    }

    // The longer side is scaled to maxWidthPx, the shorter side keeps at least minHeightPx
    private void computeSize(int w, int h) {
        if (maxWidthPx == 0) {

            maxWidthPx = DensityUtils.dp2px(context, 140.0F);
        }
        if (minHeightPx == 0) {
            minHeightPx = DensityUtils.dp2px(context, 45.0F);
        }
        // A missing dimension falls back to a square with maxWidthPx sides.
        if (w == 0 || h == 0) {
            width = height = maxWidthPx;
        } else {
            // Example with maxWidthPx 420 and minHeightPx 135: 1000x200 gives width 420 and height
            // 84, raised to 135; 300x600 gives height 420 and width 210.
            if (w >= h) {
                width = maxWidthPx;
                // The 1.0 factor keeps the product in double, so it is not truncated early and
                // does not overflow int.
                height = (int) ((1.0 * width * h) / w);
                if (height < minHeightPx) {
                    height = minHeightPx;
                }
            } else {
                height = maxWidthPx;
                width = (int) ((1.0 * height * w) / h);
                if (width < minHeightPx) {
                    width = minHeightPx;
                }
            }
        }
    }

    private Drawable createFailureDrawable(int w, int h, boolean fromSelf) {
        WeakReference<GoldenRatioDrawable> cache;
        if (fromSelf) {
            cache = fromFailureCache;
        } else {
            cache = toFailureCache;
        }
        // The cached instance is never returned itself; each caller gets a new drawable from its
        // constant state with its own bounds, so rows of different sizes do not share one bounds
        // rectangle.
        GoldenRatioDrawable cached = cache == null ? null : cache.get();
        if (cached != null) {
            Drawable drawable = cached.getConstantState().newDrawable();
            drawable.setBounds(new Rect(0, 0, w, h));
            return drawable;
        }
        // On a cache miss, the direction's background and the default image bitmap are decoded
        // from application resources and combined into a new GoldenRatioDrawable, with 5dp passed
        // as offsetX.
        Bitmap bp = BitmapFactory.decodeResource(AppUtils.getApplication().getResources(), fromSelf ?
                R.drawable.im_message_from_failure_bg : R.drawable.im_message_to_failure_bg);
        NinePatch patch = new NinePatch(bp, bp.getNinePatchChunk(), null);
        Bitmap childBP = BitmapFactory.decodeResource(AppUtils.getApplication().getResources(),
                R.drawable.im_image_send_default);
        int offsetX = DensityUtils.dp2px(context, 5.0F);
        GoldenRatioDrawable drawable = new GoldenRatioDrawable(patch, childBP, offsetX, fromSelf);
        if (fromSelf) {
            fromFailureCache = new WeakReference<>(drawable);
        } else {
            toFailureCache = new WeakReference<>(drawable);
        }
        Drawable result = drawable.getConstantState().newDrawable();
        result.setBounds(new Rect(0, 0, w, h));
        return result;
    }

    private void initFromConfig() {
        // Only the first row builds this; later rows see a non-null static and skip it. The from
        // and to sets differ in drawables and direction, and each uses one drawable for both its
        // top and bottom borders.
        if (fromBubbleConfig == null) {
            fromBubbleConfig = new BubbleConfig();
            fromBubbleConfig.borderBottomLeft = R.drawable.im_border_bottom_left;
            fromBubbleConfig.borderBottomRight = R.drawable.im_border_bottom_right;
            fromBubbleConfig.borderLeft = R.drawable.im_border_left;
            fromBubbleConfig.borderRight = R.drawable.im_border_right;
            fromBubbleConfig.borderTopLeft = R.drawable.im_border_top_left;
            fromBubbleConfig.borderTopRight = R.drawable.im_border_top_right;
            fromBubbleConfig.borderTop = R.drawable.im_border_topbottom;
            fromBubbleConfig.borderBottom = R.drawable.im_border_topbottom;

            fromBubbleConfig.bubbleBottomLeft = R.drawable.im_bubble_bottom_left;
            fromBubbleConfig.bubbleBottomRight = R.drawable.im_bubble_bottom_right;
            fromBubbleConfig.bubbleLeft = R.drawable.im_bubble_left;
            fromBubbleConfig.bubbleRight = R.drawable.im_bubble_right;
            fromBubbleConfig.bubbleTopLeft = R.drawable.im_bubble_top_left;
            fromBubbleConfig.bubbleTopRight = R.drawable.im_bubble_top_right;
            fromBubbleConfig.direction = "from";
        }
    }

    private void initToConfig() {
        if (toBubbleConfig == null) {
            toBubbleConfig = new BubbleConfig();
            toBubbleConfig.borderBottomLeft = R.drawable.im_right_border_bottom_left;
            toBubbleConfig.borderBottomRight = R.drawable.im_right_border_bottom_right;
            toBubbleConfig.borderLeft = R.drawable.im_right_border_left;
            toBubbleConfig.borderRight = R.drawable.im_right_border_right;
            toBubbleConfig.borderTopLeft = R.drawable.im_right_border_top_left;
            toBubbleConfig.borderTopRight = R.drawable.im_right_border_top_right;
            toBubbleConfig.borderTop = R.drawable.im_right_border_topbottom;
            toBubbleConfig.borderBottom = R.drawable.im_right_border_topbottom;

            toBubbleConfig.bubbleBottomLeft = R.drawable.im_right_bubble_bottom_left;
            toBubbleConfig.bubbleBottomRight = R.drawable.im_right_bubble_bottom_right;
            toBubbleConfig.bubbleLeft = R.drawable.im_right_bubble_left;
            toBubbleConfig.bubbleRight = R.drawable.im_right_bubble_right;
            toBubbleConfig.bubbleTopLeft = R.drawable.im_right_bubble_top_left;
            toBubbleConfig.bubbleTopRight = R.drawable.im_right_bubble_top_right;
            toBubbleConfig.direction = "to";
        }
    }

}
