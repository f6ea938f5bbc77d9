package com.miroro.oasis.ui.fragment.profile;

import com.miroro.oasis.bean.AvatarBeans.AvatarPropGriddingOption;

/**
 * What the prop pickers and the record screen ask of their activity: select and buy pose and action
 * options, set the TPT role, show pets, switch face tracking and the camera preview, load the pocket
 * lists, and read the current selection.
 */
public interface AvatarPropCallback {

    public void selectPropOption(AvatarPropGriddingOption option);

    public void setTptRoleId(String roleId);

    public void setPetsVisible(boolean visible);

    public void selectActionOption(AvatarPropGriddingOption option);

    public void setFaceTrackEnabled(boolean enabled);

    public void buyPoseOption(AvatarPropGriddingOption option);

    public void buyActionOption(AvatarPropGriddingOption option);

    public void startCameraPreview();

    public void stopCameraPreview();

    public void loadPocketGroupPhotos();

    public void loadPocketVideos();

    public void loadPocketPhotos();

    public AvatarPropGriddingOption getSelectedPropOption();

    public String getTptRoleId();

    public void onPropSaved();

    public void refreshProps();

    public void resetProps();
}
