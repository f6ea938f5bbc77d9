package tv.miroro.athena.im;

import com.miroro.imclient.log.Logger;

import tv.miroro.basis.router.Router;

/**
 * Routes IM SDK log output to the app logger under the fixed tag "imSdk", keeping each level one
 * to one.
 */
public class ImLogger implements Logger {

    @Override
    public void debug(String msg) {
        Router.logger().debug("imSdk", msg);
    }

    @Override
    public void info(String msg) {
        Router.logger().info("imSdk", msg);
    }

    @Override
    public void warn(String msg) {
        Router.logger().warn("imSdk", msg);
    }

    @Override
    public void error(String msg, Exception e) {
        Router.logger().error("imSdk", msg, e);
    }
}
