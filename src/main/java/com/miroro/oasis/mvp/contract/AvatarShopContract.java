/*
 * Declares the avatar shop contract. The presenter loads shop pages, saves the avatar, and renames
 * or uses pets by String id, and View2 declares the results plus the coin and bean shortage
 * notices.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class AvatarShopContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadShopPage(int page);

        /**
         * Takes the same page number as loadShopPage, plus the closeBuy flag that onAvatarSaved gets.
         */
        public abstract void saveAvatar(int page, boolean closeBuy);

        public abstract void renamePet(String petId, String name);

        /**
         * onPetUsed declares checked again, alongside closeBuy, page and a String productId.
         */
        public abstract void usePet(String petId, boolean checked);
    }

    public interface View2 extends MvpView {
        void onShopDataLoaded(int page, AvatarShopListResponse.Data data);

        /**
         * type is not an argument of saveAvatar, so the caller cannot supply it here.
         */
        void onAvatarSaved(boolean closeBuy, int type);

        void onPetUsed(boolean closeBuy, int page, String productId, boolean checked);

        void onPetChanged();

        void onCoinNotEnough();

        void onBeanNotEnough();
    }
}
