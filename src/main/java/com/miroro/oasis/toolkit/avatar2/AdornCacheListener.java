/*
 * Callback reporting whether one user's avatar files were cached, identified by the user id as a
 * string.
 */
package com.miroro.oasis.toolkit.avatar2;

public interface AdornCacheListener {
    void onComplete(String uid);
    void onFailed(String uid);
}
