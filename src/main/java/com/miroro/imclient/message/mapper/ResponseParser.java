/*
 * Parses a raw response body into a ClientResponse holding a code, a message and a data payload,
 * read either as an object or as an array. Text that fails to parse is logged along with its
 * source. The caller then gets a shared preset response with code 400 and a fixed message, built
 * once in the static blocks.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.http.ClientResponse;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.json.SimpleJSONException;
import com.miroro.imclient.log.ImLogger;

public final class ResponseParser {
    private static ImLogger logger = ImClientConfig.getLogger();

    private static final ClientResponse<ImJsonObject> emptyObjectResult = new ClientResponse<>();

    static {
        emptyObjectResult.setCode(400);
        emptyObjectResult.setMessage("访问失败");
        emptyObjectResult.setData(null);
    }

    private static final ClientResponse<JsonArray> emptyArrayResult = new ClientResponse<>();

    static {
        emptyArrayResult.setCode(400);
        emptyArrayResult.setMessage("访问失败");
        emptyArrayResult.setData(null);
    }


    public static ClientResponse<ImJsonObject> parseObject(String source) {
        ImJsonObject object;
        try {
            object = new ImJsonObject(source);
        } catch (SimpleJSONException e) {
            logger.error("json parser error. source = " + source, e);
            // The same preset instance is returned for every object parse failure, so all callers
            // receive one shared object.
            return emptyObjectResult;
        }
        ClientResponse<ImJsonObject> clientResponse = new ClientResponse<>();
        // A body without a code gets -1 and one without a message gets an empty string, so -1
        // marks a missing code, distinct from the 400 of a parse failure.
        clientResponse.setCode(object.optInt("code", -1));
        clientResponse.setMessage(object.optString("message", ""));
        clientResponse.setData(object.getJsonObject("data"));
        return clientResponse;
    }

    public static ClientResponse<JsonArray> parseArray(String source) {
        ImJsonObject object;
        try {
            object =  new ImJsonObject(source);
        } catch (SimpleJSONException e) {
            logger.error("json parser error. source = " + source, e);
            return emptyArrayResult;
        }
        ClientResponse<JsonArray> clientResponse = new ClientResponse<>();
        clientResponse.setCode(object.optInt("code", -1));
        clientResponse.setMessage( object.optString("message", ""));
        clientResponse.setData(object.optJsonArray("data"));
        return clientResponse;
    }
}
