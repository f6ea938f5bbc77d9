package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

/**
 * Pairs an abstract presenter with the View2 callbacks it is typed against through
 * MvpPresenter<View2>.
 */
public class AvatarShopContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadShopPage(int page);

        /**
         * Takes the same page number as loadShopPage, plus a refresh flag.
         */
        public abstract void refreshShopPage(int page, boolean refresh);

        public abstract void purchaseAvatar(String avatarId, String option);

        public abstract void toggleAvatarSelected(String avatarId, boolean selected);
    }

    public interface View2 extends MvpView {
        void showPageState(boolean success, int page);

        void showLoading2();

        void hideLoading2();

        void showEmptyState();

        void showShopPage(int page, AvatarShopListResponse.Data data);

        /**
         * Two booleans sit at either end of code and message, so swapping success and selected
         * still compiles.
         */
        void showPurchaseResult(boolean success, int code, String message, boolean selected);
    }
}
