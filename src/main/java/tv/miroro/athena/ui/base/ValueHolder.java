package tv.miroro.athena.ui.base;

import android.support.annotation.NonNull;

import tv.miroro.internal.core.util.ObjectUtils;

/**
 * Starts empty, and hasValue becomes false again after clearValue. setValue passes its argument
 * through ObjectUtils.requireNonNull.
 */
public abstract class ValueHolder<T> {
    protected T value;

    public void setValue(@NonNull T value) {
        this.value = ObjectUtils.requireNonNull(value);
    }

    public void clearValue() {
        this.value = null;
    }

    public boolean hasValue() {
        return this.value != null;
    }
}
