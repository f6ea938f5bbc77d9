package tv.miroro.basis.router.facade.component;

/**
 * Resolves host names for HttpClient.
 */
public interface DnsService extends BaseComponent {
    /**
     * IP strings of hostname, or null when it cannot be resolved.
     */
    String[] resolve(String hostname);
}
