/*
 * Adapts the IM SDK's HTTP executor to the app's HttpClient found through Router: get and post
 * forward path and params with the default request option, then translate JsonCallback results
 * back into the SDK's callback.
 */
package tv.miroro.athena.im;

import android.support.annotation.Nullable;

import com.miroro.imclient.http.HttpCallback;
import com.miroro.imclient.http.HttpExecutor;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.callback.JsonCallback;
import tv.miroro.basis.http.option.RequestOption;
import tv.miroro.basis.router.Router;

public class ImHttpRequester implements HttpExecutor {

    @Override
    public void get(String path, Map<String, Object> params, final HttpCallback callback) {
        final HttpClient client = Router.getInstance().getComponent(HttpClient.class);
        // With no HttpClient registered the request is dropped and the callback is never invoked,
        // neither for success nor failure.
        if (client != null) {
            client.get(path, "", params, RequestOption.defaultOption(), new JsonCallback() {
                @Override
                public void onSuccess(String response, JSONObject meta) {
                    // Only the raw response string reaches the SDK and the meta object is
                    // discarded; a null callback makes the request fire-and-forget.
                    if (callback != null)
                        callback.onSuccess(response);
                }

                @Override
                public void onFailure(int code, @Nullable String errorMsg, @Nullable String serverErrorCode) {
                    // The server-side error code is not passed on; the SDK sees only the numeric
                    // code and the message.
                    if (callback != null)
                        callback.onFailure(code, errorMsg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    public void post(String path, Map<String, Object> params, final HttpCallback callback) {
        // Same flow as get, with the request sent as a POST.
        final HttpClient client = Router.getInstance().getComponent(HttpClient.class);
        if (client != null) {
            client.post(path, "", params, RequestOption.defaultOption(), new JsonCallback() {
                @Override
                public void onSuccess(String response, JSONObject meta) {
                    if (callback != null)
                        callback.onSuccess(response);
                }

                @Override
                public void onFailure(int code, @Nullable String errorMsg, @Nullable String serverErrorCode) {
                    if (callback != null)
                        callback.onFailure(code, errorMsg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }
}
