/*
 * Read-only record of one backstage danmu entry, the element type of DanmuResponseBean.bgItems. It
 * holds type codes, room and game ids, params, an action with its user ids, an action toast and a
 * spectator snapshot. Nothing in the class assigns the outer fields.
 */
package com.miroro.oasis.bean.DanmuBeans;

import com.miroro.oasis.bean.User;

import java.util.List;

public class DanmuBackstageBean {


    private long id;
    private int type;
    private int subType;
    private long roomId;
    private int gameId;
    private int cover;
    private Params params;

    private int action;
    private List<Long> uids;

    private ActionMeta actionMeta;

    private Spectators roomSpectators;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getCover() {
        return cover;
    }

    public Params getParams() {
        return params;
    }

    public int getAction() {
        return action;
    }

    public List<Long> getUids() {
        return uids;
    }

    public ActionMeta getActionMeta() {
        return actionMeta;
    }

    public Spectators getRoomSpectators() {
        return roomSpectators;
    }

    /**
     * Non-static inner class, so building one in plain Java needs an enclosing DanmuBackstageBean;
     * its roomId is independent of the outer roomId.
     */
    public class Params {
        private String key;
        private long roomId;

        public long getRoomId() {
            return roomId;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "roomId=" + roomId +
                    ", key='" + key + '\'' +
                    '}';
        }
    }

    /**
     * Static nested, and the only part of this file with a setter, so callers can replace the
     * toast text.
     */
    public static class ActionMeta {
        private String toast;

        public String getToast() {
            return toast;
        }

        public void setToast(String toast) {
            this.toast = toast;
        }
    }

    /**
     * count is stored apart from spectatorList and is not derived from its size.
     */
    public static class Spectators {
        private int count;
        private List<User> spectatorList;

        public int getCount() {
            return count;
        }

        public List<User> getSpectatorList() {
            return spectatorList;
        }
    }


    /**
     * Params prints through its own toString; action, uids, actionMeta and roomSpectators are left
     * out of the output.
     */
    @Override
    public String toString() {
        return "DanmuBackstageBean{" +
                "id=" + id +
                ", type=" + type +
                ", subType=" + subType +
                ", roomId=" + roomId +
                ", gameId=" + gameId +
                ", cover=" + cover +
                ", params=" + params +
                '}';
    }
}
