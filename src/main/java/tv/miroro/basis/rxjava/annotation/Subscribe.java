package tv.miroro.basis.rxjava.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Marks a public one-argument method of a registered subscriber: RxExecutor.dispatch hands it
 * every event assignable to its parameter type, on the given thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    EventThread thread() default EventThread.MAIN_THREAD;
}
