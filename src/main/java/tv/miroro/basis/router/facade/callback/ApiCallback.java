package tv.miroro.basis.router.facade.callback;

import android.support.annotation.Nullable;

/**
 * Result of one call that yields data: onStart, then onSuccess with the data or onFailure with an
 * error code, message and cause.
 */
public abstract class ApiCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T data);

    public void onFailure(int code, @Nullable String message, @Nullable Throwable e) {
    }
}
