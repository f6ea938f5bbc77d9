package tv.miroro.basis.router.facade.component;

/**
 * Recognises the song in recorded audio; results go to the registered listener.
 */
public interface MusicRecognizer extends BaseComponent {
    void recognizerAudioFile(String filePath, String musicName);

    void start(String currentMusicName);

    void addAudioData(byte[] audioData);

    void stopToRecognizer();

    void registerMusicRecognizeListener(RecognizeListener recognizeListener);

    void unregisterMusicRecognizeListener();

    interface RecognizeListener {
        /** The recogniser's answer as JSON text. */
        void onMusicRecognize(String result);
    }
}
