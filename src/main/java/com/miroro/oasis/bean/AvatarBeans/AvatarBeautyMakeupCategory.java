/*
 * Holds one makeup category: an id, a name, selected and unselected icon values and a style code,
 * all fixed at construction. Its gridding-option list is attached later through setGriddingOptions
 * and is null until then.
 */
package com.miroro.oasis.bean.AvatarBeans;

import java.util.List;

public class AvatarBeautyMakeupCategory {
    /**
     * Style codes for settingUIStyle: 1 for picking a gridding item and 2 for picking a colour
     * only. The constructor stores any int without checking it against these.
     */
    public static final int STYLE_UI_SELECT_GRIDDING_ITEM=1;
    public static final int STYLE_UI_SELECT_COLOR_ONLY=2;

    private int categoryId;
    private String categoryName;
    private int unselectIconRes;
    private int selectIconRes;
    private int settingUIStyle;

    private List<AvatarGriddingOption> griddingOptions;

    /**
     * The selected icon comes before the unselected one in the parameters, the reverse of the
     * field order, so swapping the arguments silently swaps the two states.
     */
    public AvatarBeautyMakeupCategory(int categoryId, String categoryName, int selectIconRes, int unselectIconRes, int settingUIStyle) {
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

}
