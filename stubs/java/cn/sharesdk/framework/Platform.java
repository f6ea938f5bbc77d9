// Stand-in for ShareSDK's Platform (MobSDK ShareSDK, not served).
package cn.sharesdk.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One share/sign-in platform (QQ, WeChat, ...). None of their apps or servers can be reached from
 * the stand-in, so sign-in and share end in onError with the platform's "client not found"
 * error, on the main thread after the call returns.
 */
public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        // Always false here, so callers never find a stored sign-in; the real Platform answers
        // true while it holds a valid token.
        return false;
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; the real Platform also clears the web sign-in cookies when
        // it is true.
        db.clear();
    }

    public void authorize() {
        fail(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    private void fail(final int action) {
        final PlatformActionListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onError(Platform.this, action,
                            new IllegalStateException(getName() + "ClientNotExistException"));
                }
            }
        });
    }

    /** What to share. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setFilePath(String filePath) {
            params.put("filePath", filePath);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setActivity(Activity activity) {
            params.put("activity", activity);
        }
    }
}
