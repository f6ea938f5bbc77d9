package tv.miroro.basis.router.facade.business;

import tv.miroro.basis.router.facade.component.BaseComponent;

/**
 * Persistent string values shared between the app and the libraries (session user data).
 */
public interface KeyValueStore extends BaseComponent {
    void putString(String key, String value);

    void remove(String key);
}
