package tv.miroro.athena.ui.base;

import android.support.annotation.NonNull;

import java.util.Objects;

/**
 * Starts empty, and hasValue becomes false again after clearValue. setValue passes its argument
 * through Objects.requireNonNull.
 */
public abstract class ValueHolder<T> {
    protected T value;

    public void setValue(@NonNull T value) {
        this.value = Objects.requireNonNull(value);
    }

    public void clearValue() {
        this.value = null;
    }

    public boolean hasValue() {
        return this.value != null;
    }
}
