/*
 * Contract between a video view and a player: the view hands out SurfaceSource objects through
 * RenderCallback when its surface appears, resizes or goes away, and a source may yield null.
 */
package tv.miroro.ares.player.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

public interface RenderView {
    interface RenderCallback {
        void onSurfaceDestroyed(@NonNull SurfaceSource source);

        void onSurfaceAvailable(@NonNull SurfaceSource source, int width, int height);

        void onSurfaceSizeChanged(@NonNull SurfaceSource source, int format, int width, int height);
    }

    interface SurfaceSource {
        @Nullable
        Surface getSurface();
    }
}
