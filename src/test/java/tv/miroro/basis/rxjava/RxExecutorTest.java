package tv.miroro.basis.rxjava;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import tv.miroro.basis.rxjava.thread.EventThread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work posted with a container is dropped when the container is cleared, as a presenter's tag is on
 * detachView: its answers reach no view that is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxExecutorTest {

    @Test
    public void clearingTheContainerDropsADelayedTask() {
        CompositeDisposable disposables = new CompositeDisposable();
        boolean[] ran = new boolean[1];
        RxExecutor.postDelayed(disposables, EventThread.MAIN_THREAD, 1, TimeUnit.SECONDS, () -> ran[0] = true);
        disposables.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!ran[0]);
    }
}
