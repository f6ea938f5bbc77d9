/*
 * Holds one face category whose style code is named after one of two option kinds, a gridding list
 * or a progress list. Both lists are set separately after construction and either may stay null,
 * so getSettingUIStyle is the way to tell which list to expect.
 */
package com.miroro.oasis.bean.AvatarBeans;

import java.util.List;

public class AvatarFaceCategory {
    /**
     * Values for settingUIStyle: 1 names gridding-item selection and 2 names progress selection.
     * The constructor stores any int without checking it.
     */
    public static final int STYLE_UI_SELECT_GRIDDING_ITEM =1;
    public static final int STYLE_UI_SELECT_PROGRESS =2;

    private int categoryId;
    private String categoryName;
    private int unselectIconRes;
    private int selectIconRes;
    private int settingUIStyle;

    private List<AvatarGriddingOption> griddingOptions;
    private List<AvatarProgressOption> progressOptions;

    /**
     * The selected icon comes before the unselected one in the parameters, reversed from the field
     * order.
     */
    public AvatarFaceCategory(int categoryId, String categoryName, int selectIconRes, int unselectIconRes, int settingUIStyle) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.selectIconRes = selectIconRes;
        this.unselectIconRes = unselectIconRes;
        this.settingUIStyle = settingUIStyle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getSelectIconRes() {
        return selectIconRes;
    }

    public int getUnselectIconRes() {
        return unselectIconRes;
    }

    public int getSettingUIStyle() {
        return settingUIStyle;
    }

    public List<AvatarGriddingOption> getGriddingOptions() {
        return griddingOptions;
    }

    public void setGriddingOptions(List<AvatarGriddingOption> griddingOptions) {
        this.griddingOptions = griddingOptions;
    }

    public List<AvatarProgressOption> getProgressOptions() {
        return progressOptions;
    }

    public void setProgressOptions(List<AvatarProgressOption> options) {
        this.progressOptions = options;
    }
}
