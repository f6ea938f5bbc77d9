package tv.miroro.basis.router.facade.callback;

import android.support.annotation.Nullable;

/**
 * Result of one call that yields no data: onStart, then onSuccess or onFailure.
 */
public abstract class ApiActionCallback {

    public void onStart() {
    }

    public abstract void onSuccess();

    public void onFailure(int code, @Nullable String message, @Nullable Throwable e) {
    }
}
