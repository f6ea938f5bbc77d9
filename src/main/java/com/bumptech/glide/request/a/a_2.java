/*
 * Base class that keeps one request reference, handed in by a(b_2) and read back by b(). Every
 * Drawable and lifecycle callback here has an empty body, so subclasses override only the ones
 * they need.
 */
package com.bumptech.glide.request.a;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.b_2;

@Deprecated
public abstract class a_2<Z> implements e<Z> {
    /**
     * Null until a(b_2) is called, and may be set back to null by the same setter.
     */
    private b_2 a;

    @Override
    public void a(@Nullable b_2 request) {
        this.a = request;
    }

    @Override
    @Nullable
    public b_2 b() {
        return this.a;
    }

    @Override
    public void c(@Nullable Drawable placeholder) {
    }

    @Override
    public void a(@Nullable Drawable errorDrawable) {
    }

    @Override
    public void b(@Nullable Drawable placeholder) {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
