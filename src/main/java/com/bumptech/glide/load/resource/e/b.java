/*
 * Wraps a resource holding a Bitmap as one holding a BitmapDrawable, using the Resources captured
 * at construction.
 */
package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.s;
import com.bumptech.glide.load.resource.bitmap.l;
import com.bumptech.glide.util.h;

public class b implements e<Bitmap, BitmapDrawable> {
    private final Resources a;

    public b(@NonNull Resources resources) {
        // The Resources passed in are routed through h.a before being kept for every later call.
        this.a = h.a(resources);
    }

    @Override
    @Nullable
    public s<BitmapDrawable> a(@NonNull s<Bitmap> toTranscode, @NonNull com.bumptech.glide.load.e options) {
        // The options argument is unused; the result is whatever l.a returns for the stored
        // Resources and the incoming resource.
        return l.a(this.a, toTranscode);
    }
}
