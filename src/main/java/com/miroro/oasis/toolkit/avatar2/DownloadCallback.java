/*
 * Reports the end of one file download with its task, or with null when no download was needed.
 */
package com.miroro.oasis.toolkit.avatar2;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface DownloadCallback {
    void onComplete(BaseDownloadTask task);
    void onFailed(BaseDownloadTask task);
}
