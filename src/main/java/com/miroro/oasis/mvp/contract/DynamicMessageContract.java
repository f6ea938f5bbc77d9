/*
 * Declares the contract for the dynamic message list: one paged load on the presenter and one
 * View2 callback for its data.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.DynamicMessageResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class DynamicMessageContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * size comes before breakpoint.
         */
        public abstract void loadMessages(int size, String breakpoint);
    }

    public interface View2 extends MvpView {
        void showMessages(DynamicMessageResponse.Data data);
    }
}
