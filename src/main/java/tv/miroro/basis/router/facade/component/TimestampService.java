package tv.miroro.basis.router.facade.component;

/**
 * Server time as a decimal millisecond string.
 */
public interface TimestampService extends BaseComponent {
    String getTimestamp();

    void clearCache();
}
