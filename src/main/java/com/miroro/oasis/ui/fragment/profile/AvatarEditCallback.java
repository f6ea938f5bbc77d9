package com.miroro.oasis.ui.fragment.profile;

import android.util.SparseArray;

import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;

/**
 * What the avatar editor pages ask of their activity: open a setting page, open the buy page or
 * save the avatar for a type, use a pet, apply face or accessory choices, close and back.
 */
public interface AvatarEditCallback {

    public void showBuyFragment(int position, SparseArray<AvatarGriddingOption> options);

    public void saveAvatar(int eventType, boolean closeBuy);

    public void onFaceupChanged(FaceupOption option);

    public void onAccChanged(ACCPart part);

    public void usePet(String petId, boolean checked);

    public void onCloseClicked();

    public void enterFaceSetting();

    public void enterClothesSetting();

    public void enterRoomDecorationSetting();

    public void enterBeautyMakeupSetting();

    public void onBackClicked();
}
