package tv.miroro.basis.http.option;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * How HttpClient treats one request: the thread its callback runs on.
 */
public class RequestOption {
    public EventThread callbackThread = EventThread.MAIN_THREAD;

    /**
     * Callbacks on the main thread.
     */
    public static RequestOption defaultOption() {
        return new RequestOption();
    }
}
