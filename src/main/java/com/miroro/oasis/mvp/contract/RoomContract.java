package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.Map;

public class RoomContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadRoomList(String roomId, int page, int size);

        public abstract void searchRoom(String keyword);

        /**
         * Unlike loadRoomList, member paging takes no room id argument.
         */
        public abstract void loadRoomMembers(int page, int size);

        public abstract void createRoom(String name, int type, int mode, String cover, long ownerId);

        /**
         * Same parameter list as DynamicContract's submitAction: target id, string map, then
         * reason.
         */
        public abstract void submitReport(long targetId, Map<String, String> params, String reason);
    }

    public interface View2 extends MvpView {
        void showRoomError(String message);

        void showRoomEmpty();

        void showRoomResult(int code, int type, String message);
    }
}
