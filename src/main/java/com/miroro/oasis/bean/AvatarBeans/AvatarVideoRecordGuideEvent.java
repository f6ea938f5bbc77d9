/*
 * Empty type with no fields or methods; only its class carries meaning.
 */
package com.miroro.oasis.bean.AvatarBeans;

public class AvatarVideoRecordGuideEvent {
}
