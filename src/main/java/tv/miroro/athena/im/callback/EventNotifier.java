/*
 * Contract for signalling that IM data needs a refresh or that one user has changed.
 */
package tv.miroro.athena.im.callback;

public interface EventNotifier {
    void notifyRefresh();

    void notifyUserUpdate(long uid);
}
