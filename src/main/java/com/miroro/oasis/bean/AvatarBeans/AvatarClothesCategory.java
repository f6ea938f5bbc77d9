/*
 * Holds one clothes category: id, name, and selected and unselected icon values fixed at
 * construction, plus a gridding-option list that is null until setGriddingOptions is called.
 */
package com.miroro.oasis.bean.AvatarBeans;

import java.util.List;

public class AvatarClothesCategory {
    private int categoryId;
    private String categoryName;
    private int unselectIconRes;
    private int selectIconRes;

    private List<AvatarGriddingOption> griddingOptions;

    /**
     * Takes the selected icon before the unselected one, opposite to the field order, and unlike
     * the face and makeup categories it takes no style code.
     */
    public AvatarClothesCategory(int categoryId, String categoryName, int selectIconRes, int unselectIconRes) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.selectIconRes = selectIconRes;
        this.unselectIconRes = unselectIconRes;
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

    public List<AvatarGriddingOption> getGriddingOptions() {
        return griddingOptions;
    }

    public void setGriddingOptions(List<AvatarGriddingOption> griddingOptions) {
        this.griddingOptions = griddingOptions;
    }

}
