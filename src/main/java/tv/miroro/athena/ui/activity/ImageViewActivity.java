/*
 * Displays one image from the intent's "url" extra, passing default_emoji_icon to loadImage, and
 * lets animated images play automatically. A tap on the container closes the screen.
 */
package tv.miroro.athena.ui.activity;

import android.view.View;

import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;

/**
 * 图片放大页面
 */

public class ImageViewActivity extends IMBaseActivity {

    private FrescoThumbnailView thumbnailView;

    @Override
    public void initData() {
        setContentView(R.layout.activity_image_view);
        thumbnailView = (FrescoThumbnailView) findViewById(R.id.msg_content);
        thumbnailView.setAutoPlayAnimations(true);
        findViewById(R.id.rl_container).setOnClickListener(view -> onCloseClick(view));
    }

    /**
     * Calling overridePendingTransition right after finish replaces the default exit animation
     * with an alpha fade.
     */
    private void onCloseClick(View v) {
        finish();
        overridePendingTransition(R.anim.zues_activity_alpha_in, R.anim.zues_activity_alpha_out);
    }

    @Override
    public void initEvents() {
        String url = getIntent().getStringExtra("url");
        thumbnailView.loadImage(url, R.drawable.default_emoji_icon);
    }
}
