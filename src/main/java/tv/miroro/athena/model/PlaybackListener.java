package tv.miroro.athena.model;

/**
 * 功能描述：播放监听
 */
public interface PlaybackListener {

    void onStart();

    /**
     * onProgress gets the progress as an int; onError gets an int code.
     */
    void onProgress(int progress);

    void onStop();

    void onError(int what);
}
