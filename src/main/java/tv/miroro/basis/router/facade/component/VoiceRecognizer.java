package tv.miroro.basis.router.facade.component;

/**
 * Speech to text; results go to the registered listener.
 */
public interface VoiceRecognizer extends BaseComponent {
    void start();

    void recognize(byte[] audioData);

    void stop();

    void registerVoiceRecognizeListener(VoiceRecognizeListener voiceRecognizeListener);

    void unregisterVoiceRecognizeListener();

    interface VoiceRecognizeListener {
        void onVoiceRecognize(String text);
    }
}
