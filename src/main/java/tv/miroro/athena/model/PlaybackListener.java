package tv.miroro.athena.model;

/**
 * 功能描述：播放监听
 */
public interface PlaybackListener {

    void onStart();

    /**
     * The int passed to onProgress is named title; onError gets an int code.
     */
    void onProgress(int title);

    void onStop();

    void onError(int what);
}
