package com.miroro.oasis.bean.GiftBeans;

import android.view.View;

/**
 * What a gift panel tab had selected when the user left it.
 */
public class GiftPanelStatus {
    public String mGiftTabName;
    public int mGeneralGiftSelectPos = -1;
    public View mGeneralGiftView;
    public GeneralGift mSelectGiftObj;
}
