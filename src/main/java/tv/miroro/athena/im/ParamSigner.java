/*
 * Signs IM request parameters by joining them in sorted key order and passing that string to the
 * SignComponent found through Router.
 */
package tv.miroro.athena.im;

import android.support.annotation.NonNull;

import com.miroro.imclient.config.RequestSigner;

import java.util.Map;
import java.util.TreeMap;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.SignComponent;

public class ParamSigner implements RequestSigner {
    @Override
    public String sign(Map<String, String> params) {
        // Null or empty params, like a missing SignComponent below, give an empty signature
        // without any signing call.
        if (params == null || params.isEmpty()) {
            return "";
        }
        SignComponent component = Router.getInstance().getComponent(SignComponent.class);
        return component != null ? component.wsign(buildQueryString(params)) : "";
    }

    /**
     * 根据Key的字典顺序拼接url参数为字符串
     *
     * @param params 需要拼接的参数
     * @return 拼接完成的的url参数字符串
     */
    private String buildQueryString(@NonNull Map<String, String> params) {
        // Example: {b=2, a=1, c=null} becomes "&a=1&b=2&c=" with the leading ampersand kept; a
        // null value leaves nothing after "=", while a null key makes TreeMap throw.
        Map<String, String> treeMap = new TreeMap<>(params);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (entry.getValue() == null) {
                builder.append("&").append(entry.getKey()).append("=");
            } else {
                builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return builder.toString();
    }

}
