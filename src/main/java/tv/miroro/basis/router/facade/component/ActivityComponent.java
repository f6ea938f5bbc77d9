package tv.miroro.basis.router.facade.component;

import android.app.Activity;

/**
 * Told when a library screen resumes or pauses.
 */
public interface ActivityComponent extends BaseComponent {
    void onResume(Activity activity);

    void onPause(Activity activity);
}
