package com.miroro.oasis.bean.GiftBeans;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the gift panel and its gifts.
 */
public class GeneralTabGift {
    public String mName = "";
    public List<GeneralGift> mGeneralGifts = new ArrayList<>();
}
