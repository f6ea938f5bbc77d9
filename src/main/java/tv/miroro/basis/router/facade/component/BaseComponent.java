package tv.miroro.basis.router.facade.component;

import android.app.Application;

/**
 * What every component registered with the Router has: init runs when it is registered, destroy
 * when it is replaced or removed; a screen inits again a component that an earlier screen destroyed.
 */
public interface BaseComponent {
    void init(Application application);

    void destroy();
}
