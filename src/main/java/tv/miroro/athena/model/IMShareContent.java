/*
 * Serializable holder for shared content: enabled and hidden flags, text and a ShareMessageBody,
 * all as public fields.
 */
package tv.miroro.athena.model;

import java.io.Serializable;

import tv.miroro.athena.model.messagebody.ShareMessageBody;

/**
 * 分享消息实体
 */
public class IMShareContent implements Serializable {
    public boolean enabled;
    public String text;
    public ShareMessageBody messageBody;
    public boolean hidden;
}
