package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import tv.miroro.basis.router.facade.component.BaseComponent;

/**
 * The app's screens and session handling, as the libraries reach them.
 */
public interface Business extends BaseComponent {
    Activity getResumedActivity();

    /**
     * True when the app handled this HTTP status or answer code itself.
     */
    boolean processHttpError(int httpCode);

    void startH5Activity(Context context, String url, String title);

    void startPurchaseH5Activity(Context context);

    void startPointH5Activity(Context context);

    void startUserSpace(Context context, String uid, JSONObject params);

    void startSingleChat(Context context, String uid, String username, String iconUrl);

    void startIMEntrance(Context context);

    void showReportDialog(Context context, String type, String id);

    void startLogin(Context context);
}
