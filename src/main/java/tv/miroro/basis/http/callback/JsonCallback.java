package tv.miroro.basis.http.callback;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Answer of one HttpClient request. onSuccess gets the body as text and as JSON; onFailure gets
 * the HTTP status, or the answer's non-zero "code" (serverErrorCode then holds it as text), or -1
 * when the request failed or the body is no JSON. onFinish follows either one.
 */
public abstract class JsonCallback {

    public void onStart() {
    }

    public abstract void onSuccess(String response, JSONObject json);

    public abstract void onFailure(int code, @Nullable String errorMsg, @Nullable String serverErrorCode);

    public void onFinish() {
    }
}
