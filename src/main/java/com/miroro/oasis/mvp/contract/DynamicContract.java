package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.Map;

public class DynamicContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * The action code comes first here, while delete, top and share take only the Dynamic.
         */
        public abstract void requestActionKey(int action, Dynamic dynamic);

        public abstract void submitAction(long userId, Map<String, String> params, String key);

        public abstract void followUser(long userId, boolean follow);

        public abstract void deleteDynamic(Dynamic dynamic);

        public abstract void setDynamicTop(Dynamic dynamic, boolean top);

        public abstract void postEvent(String key);

        public abstract void shareDynamic(Dynamic dynamic);
    }

    public interface View2 extends MvpView {
        /**
         * One callback carries the action code, the key, a string map and the item.
         */
        void showActionKey(int action, String key, Map<String, String> params, Dynamic dynamic);

        /**
         * Order is userId then follow, the same as followUser, followed by a separate int state.
         */
        void showFollowState(long userId, boolean follow, int state);

        void showDynamicTop(Dynamic dynamic, boolean top);

        void showDynamicDeleted(Dynamic dynamic);

        void showActionSubmitted(String key);

        void showDynamicShared(Dynamic dynamic);
    }
}
