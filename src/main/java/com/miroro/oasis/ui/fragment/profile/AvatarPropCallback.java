package com.miroro.oasis.ui.fragment.profile;

import com.miroro.oasis.bean.AvatarBeans.AvatarPropGriddingOption;

/**
 * View-side hooks for the prop list: selecting, marking and removing options, name, visibility and
 * enabled state, loading and empty states, and reading the current selection.
 */
public interface AvatarPropCallback {

    public void selectPropOption(AvatarPropGriddingOption option);

    public void setPropName(String name);

    public void setPropVisible(boolean visible);

    public void deselectPropOption(AvatarPropGriddingOption option);

    public void setPropEnabled(boolean enabled);

    public void markPropOption(AvatarPropGriddingOption option);

    public void removePropOption(AvatarPropGriddingOption option);

    public void showPropLoading();

    public void hidePropLoading();

    public void showPropEmptyView();

    public void hidePropEmptyView();

    public void clearPropSelection();

    public AvatarPropGriddingOption getSelectedPropOption();

    public String getSelectedPropName();

    public void onPropSaved();

    public void refreshProps();

    public void resetProps();
}
