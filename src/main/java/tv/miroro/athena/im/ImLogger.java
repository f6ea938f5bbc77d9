/*
 * Routes the IM SDK's log calls to the app logger obtained from Router, tagging every message with
 * "imSdk" and passing the exception through on error.
 */
package tv.miroro.athena.im;

import com.miroro.imclient.log.Logger;

import tv.miroro.basis.router.Router;

public class ImLogger implements Logger {

    @Override
    public void debug(String msg) {
        Router.getLogger().debug("imSdk", msg);
    }

    @Override
    public void info(String msg) {
        Router.getLogger().info("imSdk", msg);
    }

    @Override
    public void warn(String msg) {
        Router.getLogger().warn("imSdk", msg);
    }

    @Override
    public void error(String msg, Exception e) {
        Router.getLogger().error("imSdk", msg, e);
    }
}
