package tv.miroro.basis.router.facade.component;

/**
 * Records the microphone into a file.
 */
public interface AudioRecorder extends BaseComponent {
    void startRecord(String filePath);

    void stopRecord();
}
