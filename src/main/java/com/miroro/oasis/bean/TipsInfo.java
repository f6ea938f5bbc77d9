/*
 * Serializable settings for a tips dialog: title, content, confirm text, a TIPS_TYPE layout and a
 * BaseDialog position. Subclasses add fields, and OptionTipsInfo changes the type when a title
 * resource is set.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.ui.base.BaseDialog;

import java.io.Serializable;

public class TipsInfo implements Serializable {
    public enum TIPS_TYPE{
        NORMAL, //默认有title和content双行
        IMAGE_OUTOF_DIALOG,
        IMAGE_TITLE,//有title和content双行
        CANNOT_CANCEL //点击返回键无效
    }
    private String title;
    private String content;
    private String yesText;
    /**
     * New instances start with NORMAL type and CENTER position. setType and setLocal store
     * whatever they are given, null included, with no checks.
     */
    private TIPS_TYPE type = TIPS_TYPE.NORMAL;
    private BaseDialog.Local local = BaseDialog.Local.CENTER;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYesText() {
        return yesText;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public TIPS_TYPE getType() {
        return type;
    }

    public void setType(TIPS_TYPE type) {
        this.type = type;
    }

    public BaseDialog.Local getLocal() {
        return local;
    }

    public void setLocal(BaseDialog.Local local) {
        this.local = local;
    }
}
