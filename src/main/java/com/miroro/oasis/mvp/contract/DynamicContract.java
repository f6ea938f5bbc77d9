package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.Map;

public class DynamicContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * Position comes first here, while delete, top and share take only the Dynamic.
         */
        public abstract void likeDynamic(int position, Dynamic dynamic);

        public abstract void reportDynamic(long targetId, Map<String, String> params, String reason);

        public abstract void followUser(long userId, boolean follow);

        public abstract void deleteDynamic(Dynamic dynamic);

        public abstract void setDynamicTop(Dynamic dynamic, boolean top);

        public abstract void loadDynamicById(String dynamicId);

        public abstract void shareDynamic(Dynamic dynamic);
    }

    public interface View2 extends MvpView {
        /**
         * One callback carries the action code, a message, a string map and the item.
         */
        void showDynamicAction(int action, String message, Map<String, String> params, Dynamic dynamic);

        /**
         * Order is userId then follow, the same as followUser, followed by a separate int state.
         */
        void showFollowState(long userId, boolean follow, int state);

        void showDynamicTop(Dynamic dynamic, boolean top);

        void showDynamicDeleted(Dynamic dynamic);

        void showDynamicError(String message);

        void showDynamicShared(Dynamic dynamic);
    }
}
