package tv.miroro.basis.http.params;

import java.util.LinkedHashMap;

/**
 * Parameters of one request, sent in the order they were put.
 */
public class RequestParams extends LinkedHashMap<String, Object> {

    public static RequestParams create() {
        return new RequestParams();
    }
}
