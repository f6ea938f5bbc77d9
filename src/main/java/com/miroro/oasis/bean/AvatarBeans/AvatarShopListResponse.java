/*
 * Response listing shop entries grouped by subType: data.store holds one item per group, and each
 * item has its own list of gridding options.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AvatarShopListResponse extends BaseResponse {

    private Data data;

    public Data getData(){
        return data;
    }

    public static class Data implements Serializable{
        private List<ShopListCategoryItem> store;

        public List<ShopListCategoryItem> getStore(){
            return store;
        }
    }

    /**
     * Static and Serializable, so it can be created and passed around without an outer response
     * instance.
     */
    public static class ShopListCategoryItem implements Serializable{
        private int subType;
        private List<AvatarGriddingOption> items;

        public int getSubType() {
            return subType;
        }

        public List<AvatarGriddingOption> getItems() {
            return items;
        }
    }

}
