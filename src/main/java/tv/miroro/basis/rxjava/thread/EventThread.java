package tv.miroro.basis.rxjava.thread;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The thread a task or an event runs on.
 */
public enum EventThread {
    /** Android's main (UI) thread. */
    MAIN_THREAD,
    /** RxJava's io pool. */
    IO,
    /** A new thread for each task. */
    NEW_THREAD;

    public Scheduler scheduler() {
        switch (this) {
            case IO:
                return Schedulers.io();
            case NEW_THREAD:
                return Schedulers.newThread();
            default:
                return AndroidSchedulers.mainThread();
        }
    }
}
