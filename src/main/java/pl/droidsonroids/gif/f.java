/*
 * Describes where GIF animation data comes from, so that a GifInfoHandle can be opened later. Each
 * concrete subclass stores an AssetManager with an asset name, or Resources with a resource id,
 * and its a() opens a file descriptor from them on every call.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import java.io.IOException;

/**
 * Represents source of GIF animation data.
 */
public abstract class f {

	/**
	 * The package-private constructor means only classes in this package can subclass it.
	 */
	f() {}

	/**
	 * For internal use only.
	 */
	abstract GifInfoHandle a() throws IOException;

	/**
	 * Represents an {@link android.content.res.AssetFileDescriptor}
	 */
	public static final class a_2 extends f {
		private final AssetManager a;
		private final String b;

		public a_2(@NonNull final AssetManager assets,
		           @NonNull final String assetName) {
			this.a = assets;
			this.b = assetName;
		}

		@Override
		GifInfoHandle a() throws IOException {
			// Each call opens a new descriptor. Both subclasses pass false as the second argument.
			return new GifInfoHandle(a.openFd(b), false);
		}
	}

	/**
	 * Represents an {@link android.content.res.AssetFileDescriptor}
	 */
	public static class b extends f {
		private final Resources a;
		private final int b;

		public b(@NonNull final Resources resources,
		         @DrawableRes @RawRes final int resId) {
			this.a = resources;
			this.b = resId;
		}

		@Override
		GifInfoHandle a() throws IOException {
			return new GifInfoHandle(a.openRawResourceFd(b), false);
		}
	}

}
