package tv.miroro.basis.router.facade.component;

import java.util.Collections;
import java.util.Map;

/**
 * JSON parsing for the libraries; failures give EMPTY_MAP or null, never an exception.
 */
public interface JsonComponent extends BaseComponent {
    Map<String, Object> EMPTY_MAP = Collections.emptyMap();

    Map<String, Object> unMarshall(String json);

    <T> T fromJson(String json, Class<T> classOfT);
}
