package com.miroro.zues;

import android.app.Application;

import com.miroro.zues.bus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;

import static org.junit.Assert.assertEquals;

/**
 * Registered subscribers get the events of their type until they unregister.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {
    public static class Subscriber {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(String event) {
            received.add(event);
        }
    }

    @Test
    public void postReachesRegisteredSubscribersOnly() {
        Subscriber subscriber = new Subscriber();
        EventBus.register(subscriber);
        EventBus.post("first");
        EventBus.post(42);
        EventBus.unregister(subscriber);
        EventBus.post("second");
        assertEquals(1, subscriber.received.size());
        assertEquals("first", subscriber.received.get(0));
    }
}
