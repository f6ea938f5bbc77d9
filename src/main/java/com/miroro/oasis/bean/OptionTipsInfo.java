/*
 * Serializable tips info that adds a no-button text and a title resource id.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

public class OptionTipsInfo extends TipsInfo implements Serializable {
    String noText;
    int titleResId;

    public String getNoText() {
        return noText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        // Setting a title resource also switches the type to IMAGE_TITLE, so call setType
        // afterwards to choose another type.
        setType(TipsInfo.TIPS_TYPE.IMAGE_TITLE);
    }
}
