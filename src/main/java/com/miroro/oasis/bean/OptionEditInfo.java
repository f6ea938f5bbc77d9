/*
 * Serializable option dialog info that adds an editObject string to the option tips fields it
 * inherits.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

public class OptionEditInfo extends OptionTipsInfo implements Serializable {
    /**
     * 占位数字使用
     */
    private String editObject;

    public String getEditObject() {
        return editObject;
    }

    public void setEditObject(String editObject) {
        this.editObject = editObject;
    }
}
