/*
 * Keeps one process-wide KasPlayer behind a lazily built instance and brackets its life with
 * ijkplayer's native profiling: profiling begins when the manager is built and ends in release.
 */
package tv.miroro.ares.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerManager {

    private static PlayerManager instance;
    private BasePlayer player = null;

    public PlayerManager() {
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        player = new KasPlayer();
    }

    public static PlayerManager getInstance() {
        if (instance == null)
            instance = new PlayerManager();
        return instance;
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Releases the player and clears the instance, so the next getInstance builds a new manager
     * and player.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

}
