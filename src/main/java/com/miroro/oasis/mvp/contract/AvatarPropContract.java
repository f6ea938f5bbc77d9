/*
 * Declares the avatar prop screen's contract. The presenter loads the photo, video and group photo
 * pockets and buys props, and View2 declares the matching callbacks plus the balance and shortage
 * notices.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.AvatarBeans.AvatarPropListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class AvatarPropContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadPocketPhotos();

        public abstract void loadPocketVideos();

        public abstract void loadPocketGroupPhotos();

        /**
         * showPropPurchased declares the same (propId, num) pair in the same order.
         */
        public abstract void buyProp(long propId, int num);
    }

    public interface View2 extends MvpView {
        void showCoinNotEnough();

        /**
         * The photos, group photos and videos callbacks each receive one Pockets entry;
         * showBeanNotEnough receives none.
         */
        void showPocketPhotos(AvatarPropListResponse.Pockets pocket);

        void showBeanNotEnough();

        void showPropPurchased(long propId, int num);

        /**
         * point comes before coin, and both are long, so swapping them compiles.
         */
        void updateBalance(long point, long coin);

        void showPocketGroupPhotos(AvatarPropListResponse.Pockets pocket);

        void showPocketVideos(AvatarPropListResponse.Pockets pocket);
    }
}
