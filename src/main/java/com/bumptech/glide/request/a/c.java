/*
 * Reports a size fixed at construction to each callback passed to a(d). With the no-argument
 * constructor both values are Integer.MIN_VALUE. When i.a rejects the pair, the call throws
 * instead of reporting.
 */
package com.bumptech.glide.request.a;

import android.support.annotation.NonNull;

import com.bumptech.glide.util.i;

@Deprecated
public abstract class c<Z> extends a_2<Z> {
    /**
     * Field b holds the height and field a holds the width, despite their declaration order.
     */
    private final int b;
    private final int a;

    public c() {
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public c(int width, int height) {
        this.a = width;
        this.b = height;
    }

    @Override
    public final void a(@NonNull d cb) {
        // The callback runs only when i.a accepts the pair. Otherwise nothing is reported and the
        // exception names both values.
        if (i.a(this.a, this.b)) {
            cb.a(this.a, this.b);
            return;
        }
        throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + this.a + " and height: " + this.b + ", either provide dimensions in the constructor" + " or call override()");
    }

    @Override
    public void b(@NonNull d cb) {
    }
}
