package com.miroro.oasis.ui.fragment.profile;

import android.util.SparseArray;

import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;

/**
 * What the avatar editor pages ask of their activity: open a setting page, buy or request the
 * shop page of a type, toggle an item, apply face or accessory choices, close and back.
 */
public interface AvatarEditCallback {

    public void showBuyFragment(int position, SparseArray<AvatarGriddingOption> options);

    public void requestShopPage(int position, boolean checked);

    public void onFaceupChanged(FaceupOption option);

    public void onAccChanged(ACCPart part);

    public void toggleAvatarSelected(String part, boolean enabled);

    public void onCloseClicked();

    public void enterFaceSetting();

    public void enterClothesSetting();

    public void enterRoomDecorationSetting();

    public void enterBeautyMakeupSetting();

    public void onBackClicked();
}
