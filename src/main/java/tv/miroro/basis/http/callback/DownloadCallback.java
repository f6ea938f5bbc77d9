package tv.miroro.basis.http.callback;

import java.io.File;

/**
 * Progress and result of one HttpClient file download; onProgress gets the bytes read so far.
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(int current);

    void onSuccess(File data);

    void onFailure(int errorCode, String errorMsg, Throwable exception);
}
