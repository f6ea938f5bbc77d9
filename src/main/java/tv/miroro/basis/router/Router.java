package tv.miroro.basis.router;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.basis.router.facade.component.BaseComponent;
import tv.miroro.internal.core.log.Logger;

/**
 * Registry of the components that join the program. The app registers one implementation per
 * facade interface (after init) and callers look them up by that interface; a lookup of an
 * interface nobody registered returns null.
 */
public class Router {
    private static final Router INSTANCE = new Router();
    private static volatile Application application;
    private static volatile boolean safeMode;

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    public static void init(Builder builder) {
        application = builder.application;
        safeMode = builder.safeMode;
        Logger.getInstance().setDebug(builder.debug);
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Logger getLogger() {
        return Logger.getInstance();
    }

    /**
     * Registers component under type, replacing (and destroying) an earlier one. A BaseComponent is
     * initialised with the application first. In safe mode a component whose init throws is logged
     * and left out; otherwise the exception reaches the caller.
     */
    public <T> void register(Class<T> type, T component) {
        if (component instanceof BaseComponent) {
            try {
                ((BaseComponent) component).init(application);
            } catch (RuntimeException e) {
                if (!safeMode) {
                    throw e;
                }
                getLogger().error("Router", "init failed: " + type.getName(), e);
                return;
            }
        }
        Object old = components.put(type, component);
        if (old instanceof BaseComponent && old != component) {
            ((BaseComponent) old).destroy();
        }
    }

    /**
     * The component registered under type, or null.
     */
    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public static class Builder {
        private final Application application;
        private boolean debug;
        private boolean safeMode;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSafeMode(boolean safeMode) {
            this.safeMode = safeMode;
            return this;
        }
    }
}
