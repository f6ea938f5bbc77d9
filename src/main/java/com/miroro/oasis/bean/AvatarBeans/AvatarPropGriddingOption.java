package com.miroro.oasis.bean.AvatarBeans;

import java.io.Serializable;

/**
 * An item of the avatar prop grid (actions, poses, pets).
 */
public class AvatarPropGriddingOption implements Serializable {
    /** -1 until set: a new option is "none" to its callers. */
    private int id = -1;
    private String name;
    private int type;
    private String thumbnail;
    private String cornerMark;
    private String material;
    private int price;
    private int currency;
    private boolean owned;
    /** Never null: a new option ("none") has an empty config, whose type its callers read. */
    private AvatarGriddingOption.ExtraConfig extraConfig = new AvatarGriddingOption.ExtraConfig();

    public int getId() { return id; }
    public String getName() { return name; }
    public int getType() { return type; }
    public String getThumbnail() { return thumbnail; }
    public String getCornerMark() { return cornerMark; }
    public String getMaterial() { return material; }
    public int getPrice() { return price; }
    public int getCurrency() { return currency; }
    public boolean isOwned() { return owned; }
    public AvatarGriddingOption.ExtraConfig getExtraConfig() { return extraConfig; }
}
