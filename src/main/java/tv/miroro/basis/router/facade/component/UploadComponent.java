package tv.miroro.basis.router.facade.component;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Uploads a local file for a business type and id.
 */
public interface UploadComponent extends BaseComponent {
    void uploadFile(int bizType, String bizId, File localFile, UploadCallback cb);

    /**
     * The uploaded file's id and url.
     */
    class UploadResult {
        public long fileId;
        public String url;
    }

    abstract class UploadCallback {
        public void onStart() {
        }

        public abstract void onSuccess(UploadResult result);

        public void onFailure(int code, @Nullable String message, @Nullable Throwable e) {
        }

        public void onFinish() {
        }
    }
}
