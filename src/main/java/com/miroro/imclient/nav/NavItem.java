/*
 * Serializable value object describing one navigation entry: type, name, room id, cover, style,
 * creator details, game fields, a list of MicTag labels and a nested Meta record. Instances are
 * plain mutable beans with no behavior beyond accessors and toString. Some String setters turn
 * null into an empty string while the others store null as given, so whether a getter can return
 * null depends on the field. MicTag and Meta are Serializable too, which default Java
 * serialization of a NavItem needs because both are held in its fields.
 */
package com.miroro.imclient.nav;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes; changing it makes previously serialized NavItems fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -403320004613120060L;

    /**
     * A fresh instance reports -1 until setType is called.
     */
    private int type = -1;
    private String name = "";
    /**
     * Separate from meta.roomId; the two are set independently and nothing here keeps them in
     * step.
     */
    private int roomId;
    private String cover = "";
    private String desc = "";
    private String targetKey = "";
    private String metaTargetKey = "";
    /**
     * Defaults to 1, the value of NavItemDisplayStyle.INVITATION_MIC.
     */
    private int style = 1;
    private int onlineCount = 0;
    private String creator = "";
    private String gender = "";
    private String avatar = "";
    private String gameName = "";
    private String ss = "";
    /**
     * fromSource, creatorAvatar, creatorNickname, mc, micSignature, addictionMessage,
     * gameModelIcon and gameLaunchData have no initializer, so they are null on a fresh instance
     * and stay null until set.
     */
    private String fromSource;
    private String creatorAvatar;
    private String creatorNickname;
    private String mc;
    private String micSignature;
    /**
     * Starts as an empty list, so a fresh item can be iterated without a null check; setMicTagList
     * stores the given reference, null included.
     */
    private List<MicTag> micTagList = new ArrayList<>();
    private String micGameId = "";
    /**
     * A fresh item has a Meta carrying its own defaults; setMeta can replace it with null.
     */
    private Meta meta = new Meta();
    private String addictionMessage;
    /**
     * addictionOperation and currentLevel start at 0, the Java default for int.
     */
    private int addictionOperation;
    private String gameModelIcon;
    private String gameLaunchData;
    private int currentLevel;

    /**
     * Explicit no-argument constructor; every field keeps its declared default.
     */
    public NavItem() {
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes an empty string, so getName never returns null; the setters for cover,
        // targetKey, creator, gender, avatar, gameName and desc follow the same rule.
        this.name = name == null ? "" : name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover == null ? "" : cover;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey == null ? "" : targetKey;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator == null ? "" : creator;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender == null ? "" : gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar == null ? "" : avatar;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName == null ? "" : gameName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc == null ? "" : desc;
    }

    public String getMetaTargetKey() {
        return metaTargetKey;
    }

    public void setMetaTargetKey(String metaTargetKey) {
        // Unlike setTargetKey, this stores null as given, so getMetaTargetKey can return null even
        // though the field starts empty.
        this.metaTargetKey = metaTargetKey;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        // ss starts empty, but null is stored as given.
        this.ss = ss;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public void setCreatorNickname(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getMicSignature() {
        return micSignature;
    }

    public void setMicSignature(String micSignature) {
        this.micSignature = micSignature;
    }

    public List<MicTag> getMicTagList() {
        return micTagList;
    }

    public void setMicTagList(List<MicTag> micTagList) {
        // Stores the caller's list itself, so later changes to that list show through
        // getMicTagList.
        this.micTagList = micTagList;
    }

    public String getMicGameId() {
        return micGameId;
    }

    public void setMicGameId(String micGameId) {
        // micGameId starts empty, but this setter accepts null.
        this.micGameId = micGameId;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        // Stores the given reference, so the item and the caller share one Meta object.
        this.meta = meta;
    }

    public String getAddictionMessage() {
        return addictionMessage;
    }

    public void setAddictionMessage(String addictionMessage) {
        this.addictionMessage = addictionMessage;
    }

    public int getAddictionOperation() {
        return addictionOperation;
    }

    public void setAddictionOperation(int addictionOperation) {
        this.addictionOperation = addictionOperation;
    }

    public String getGameLaunchData() {
        return gameLaunchData;
    }

    public void setGameLaunchData(String gameLaunchData) {
        this.gameLaunchData = gameLaunchData;
    }

    public String getGameModelIcon() {
        return gameModelIcon;
    }

    public void setGameModelIcon(String gameModelIcon) {
        this.gameModelIcon = gameModelIcon;
    }

    @Override
    public String toString() {
        // Builds a debug string from the fields; string concatenation prints null fields as "null"
        // and calls MicTag and Meta toString for the nested values.
        return "NavItem{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", roomId=" + roomId +
                ", cover='" + cover + '\'' +
                ", desc='" + desc + '\'' +
                ", targetKey='" + targetKey + '\'' +
                ", metaTargetKey='" + metaTargetKey + '\'' +
                ", style=" + style +
                ", onlineCount=" + onlineCount +
                ", creator='" + creator + '\'' +
                ", gender='" + gender + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gameName='" + gameName + '\'' +
                ", ss='" + ss + '\'' +
                ", fromSource='" + fromSource + '\'' +
                ", creatorAvatar='" + creatorAvatar + '\'' +
                ", creatorNickname='" + creatorNickname + '\'' +
                ", mc='" + mc + '\'' +
                ",micSignature=" + micSignature + '\'' +
                ",micTagList=" + micTagList +
                ",meta=" + meta +
                ",micGameId=" + micGameId +
                ",addictionMessage=" + addictionMessage +
                ",addictionOperation=" + addictionOperation +
                ",micTagList=" + micTagList + '\'' +
                ",micGameId=" + micGameId + '\'' +
                ",addictionMessage=" + addictionMessage + '\'' +
                ",addictionOperation=" + addictionOperation + '\'' +
                ",gameLaunchData=" + gameLaunchData + '\'' +
                ",gameModelIcon=" + gameModelIcon +
                ",currentLevel=" + currentLevel +
                '}';
    }

    /**
     * One label attached to a NavItem: an id that starts at -1 and a name and color that start
     * empty, with setters that store null as given.
     */
    public static class MicTag implements Serializable {
        /**
         * Fixed serialVersionUID for the nested class, which is serialized as part of a NavItem's
         * micTagList.
         */
        private static final long serialVersionUID = 7424042070976118782L;
        private int id = -1;
        private String name = "";
        private String color = "";

        public MicTag() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        @Override
        public java.lang.String toString() {
            return "{id=" + id +
                    ",name=" + name +
                    ",color=" + color +
                    "}";
        }
    }

    /**
     * Nested record held in NavItem.meta with a code, a live type, room fields and integer values;
     * only code and roomName have initializers, so liveType starts null and the ints start at 0.
     */
    public static class Meta implements Serializable {

        private static final long serialVersionUID = -6254861587728494452L;
        private String code = "";
        private String liveType;
        private int roomId;
        private String roomName = "";
        private int categoryId;
        private int mode;
        private int uid;
        private int state;
        private int musicId;
        private int silent;

        public Meta() {
        }

        public String getLiveType() {
            return liveType;
        }

        public void setLiveType(String liveType) {
            this.liveType = liveType;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getMusicId() {
            return musicId;
        }

        public void setMusicId(int musicId) {
            this.musicId = musicId;
        }

        public int getSilent() {
            return silent;
        }

        public void setSilent(int silent) {
            this.silent = silent;
        }

        @Override
        public java.lang.String toString() {
            // Prints the fields in a fixed order that differs from declaration order, and liveType
            // prints as null until it is set.
            return "{code=" + code +
                    ",roomId=" + roomId +
                    ",roomName=" + roomName +
                    ",categoryId=" + categoryId +
                    ",mode=" + mode +
                    ",uid=" + uid +
                    ",state=" + state +
                    ",silent" + silent +
                    ",musicId=" + musicId +
                    ",liveType" + liveType +
                    "}";
        }
    }
}
