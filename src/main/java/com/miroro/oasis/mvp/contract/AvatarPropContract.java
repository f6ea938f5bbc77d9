package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.AvatarBeans.AvatarPropListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class AvatarPropContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadPropList();

        public abstract void refreshPropList();

        public abstract void loadMorePropList();

        /**
         * Uses the same (propId, num) order as showPropPurchased, so the arguments can be passed
         * straight through.
         */
        public abstract void buyProp(long propId, int num);
    }

    public interface View2 extends MvpView {
        void showBalanceNotEnough();

        /**
         * The item, used and expired callbacks each receive one Pockets entry; showEmptyPockets
         * receives none.
         */
        void showPocketItem(AvatarPropListResponse.Pockets pocket);

        void showEmptyPockets();

        void showPropPurchased(long propId, int num);

        void showGiftResult(long userId, long propId);

        void showPocketUsed(AvatarPropListResponse.Pockets pocket);

        void showPocketExpired(AvatarPropListResponse.Pockets pocket);
    }
}
