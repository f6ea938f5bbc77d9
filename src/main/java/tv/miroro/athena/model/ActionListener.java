/*
 * Callback with no arguments that reports only whether an action succeeded or failed.
 */
package tv.miroro.athena.model;

public interface ActionListener {

    void onSuccess();
    void onFailure();
}
