/*
 * Base of the message payloads: subclasses write their stored fields in toJson and read them back
 * in a static fromJson.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:消息体，以JSON存入IM数据库
 */
public abstract class MessageBody implements Serializable {

    public abstract JSONObject toJson() throws JSONException;
}
