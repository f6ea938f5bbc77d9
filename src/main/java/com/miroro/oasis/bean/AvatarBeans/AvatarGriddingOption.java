/*
 * Holds one purchasable avatar store item as read-only data plus one UI flag. Every field except
 * selectToBuy has only a getter, so nothing in this class writes them. selectToBuy is the single
 * mutable value and changes only through its setter. The nested ExtraConfig groups a resource id,
 * a type and a relative path, and it is read-only too.
 */
package com.miroro.oasis.bean.AvatarBeans;

import java.io.Serializable;

/**
 * An item of the avatar store grid: a face, clothes or make-up part with its price and state.
 */
public class AvatarGriddingOption implements Serializable {
    private int id;
    private String name;
    private int type;
    private int subType;
    private String thumbnail;
    private String cornerMark;
    private String material;
    private int price;
    private int currency;
    private int state;
    private ExtraConfig extraConfig;
    /**
     * A plain boolean, so a new instance starts unselected until setSelectToBuy(true) is called.
     */
    private boolean selectToBuy;

    public int getId() { return id; }
    public String getName() { return name; }
    public int getType() { return type; }
    public int getSubType() { return subType; }
    public String getThumbnail() { return thumbnail; }
    public String getCornerMark() { return cornerMark; }
    public String getMaterial() { return material; }
    public int getPrice() { return price; }
    public int getCurrency() { return currency; }
    public int getState() { return state; }
    public ExtraConfig getExtraConfig() { return extraConfig; }
    public boolean isSelectToBuy() { return selectToBuy; }
    public void setSelectToBuy(boolean selectToBuy) { this.selectToBuy = selectToBuy; }

    /**
     * Declared static, so it can be created without an enclosing option, as
     * AvatarPropGriddingOption does for its default config.
     */
    public static class ExtraConfig implements Serializable {
        private String resourceId;
        private int type;
        private String relativePath;

        public String getResourceId() { return resourceId; }
        public int getType() { return type; }
        public String getRelativePath() { return relativePath; }
    }
}
