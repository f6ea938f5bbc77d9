// Stand-in for ijkplayer's ISurfaceTextureHost (tv.danmaku.ijk.media:ijkplayer-java, not served).
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

/**
 * Owns a SurfaceTexture and releases it when the player lets it go.
 */
public interface ISurfaceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
