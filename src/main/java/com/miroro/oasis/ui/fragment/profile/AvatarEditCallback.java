package com.miroro.oasis.ui.fragment.profile;

import android.util.SparseArray;

import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;

/**
 * View-side hooks for avatar editing: option grids per position, item checks, applying face or
 * accessory choices, part enabling, and loading and empty states.
 */
public interface AvatarEditCallback {

    public void setGriddingOptions(int position, SparseArray<AvatarGriddingOption> options);

    public void setItemChecked(int position, boolean checked);

    public void applyFaceupOption(FaceupOption option);

    public void applyAccPart(ACCPart part);

    public void setPartEnabled(String part, boolean enabled);

    public void showLoading();

    public void hideLoading();

    public void showEmptyView();

    public void hideEmptyView();

    public void onAvatarSaved();

    public void refreshAvatar();
}
