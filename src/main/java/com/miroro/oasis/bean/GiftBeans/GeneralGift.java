package com.miroro.oasis.bean.GiftBeans;

import java.io.Serializable;
import java.util.List;

/**
 * A gift of the room's gift panel. The m-prefixed fields are set by the panel.
 */
public class GeneralGift implements Serializable {
    public int id;
    public String name;
    public String icon;
    public int price;
    /** 1 beans, otherwise coins. */
    public int currency;
    public int mGroup;
    public String mDesc;
    public String mCornerImage;
    public String mExpiredTimeDesc;
    public List<String> mTagLists;
    public boolean mSelectFlag;
}
