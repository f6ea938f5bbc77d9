package tv.miroro.basis.rxjava;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tasks and @Subscribe events run on the thread their EventThread names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxExecutorTest {

    public static class Listener {
        final List<String> texts = new CopyOnWriteArrayList<>();
        final CountDownLatch numberSeen = new CountDownLatch(1);
        volatile Thread textThread;
        volatile Thread numberThread;

        @Subscribe
        public void onText(String text) {
            textThread = Thread.currentThread();
            texts.add(text);
        }

        @Subscribe(thread = EventThread.IO)
        public void onNumber(Integer number) {
            numberThread = Thread.currentThread();
            numberSeen.countDown();
        }
    }

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        RxExecutor.unregister(listener);
    }

    @Test
    public void postRunsTaskOnNamedThread() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] io = new Thread[1];
        RxExecutor.post(null, EventThread.IO, () -> {
            io[0] = Thread.currentThread();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), io[0]);

        Thread[] main = new Thread[1];
        Thread worker = new Thread(() -> RxExecutor.post(null, EventThread.MAIN_THREAD, () -> main[0] = Thread.currentThread()));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), main[0]);
    }

    @Test
    public void disposingTheContainerCancelsADelayedTask() {
        CompositeDisposable disposables = new CompositeDisposable();
        boolean[] ran = new boolean[1];
        RxExecutor.postDelayed(disposables, EventThread.MAIN_THREAD, 1, TimeUnit.SECONDS, () -> ran[0] = true);
        disposables.dispose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!ran[0]);
    }

    @Test
    public void dispatchDeliversToMatchingSubscribeMethodsOnTheirThreads() throws Exception {
        RxExecutor.register(listener);
        RxExecutor.register(listener);
        RxExecutor.dispatch("hello");
        RxExecutor.dispatch(7);
        assertEquals(1, listener.texts.size());
        assertSame(Looper.getMainLooper().getThread(), listener.textThread);
        assertTrue(listener.numberSeen.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), listener.numberThread);

        Thread worker = new Thread(() -> RxExecutor.dispatch("from worker"));
        worker.start();
        worker.join();
        assertEquals(1, listener.texts.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello", "from worker"), listener.texts);
        assertSame(Looper.getMainLooper().getThread(), listener.textThread);

        RxExecutor.unregister(listener);
        RxExecutor.dispatch("again");
        assertEquals(2, listener.texts.size());
    }
}
