/*
 * Serializable home navigation entry with a name, cover, type, target key, display style,
 * description and an optional animated frame described by a key, duration and size. Each nested
 * class also implements Serializable so the whole object graph can pass through Java
 * serialization. Meta and Frame are inner classes, so their serialized form also carries a
 * reference to the enclosing instance.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

public class HomeNavItemBean implements Serializable {
    /**
     * Both constants equal 7, which is the H5 entry value in the style list below, so the same
     * number marks H5 for style and for type.
     */
    public final static int STYLE_H5 = 7;
    public final static int TYPE_H5 = 7;

    public class Meta implements Serializable {
        Frame frame;

        public Frame getFrame(){
            return frame;
        }

        public class Frame implements Serializable {
            private String key;     //资源Key
            private int duration;   //动画播放时长(单位ms)
            private int width;      //动画资源宽度(单位dp)
            private int height;     //动画资源高度  (单位dp)

            public String getKey() {
                return key;
            }

            public int getDuration() {
                return duration;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            @Override
            public String toString() {
                return "Frame{" +
                        "key='" + key + '\'' +
                        ", duration=" + duration +
                        ", width=" + width +
                        ", height=" + height +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Meta{" +
                    "frame=" + frame +
                    '}';
        }
    }

    private String name;
    private String cover;
    /**
     * 模块类型
     */
    private int type = 0;

    /**
     * 跳转key
     */
    private String targetKey;

    /**
     * 展示形式
     * 枚举：1 普通图标展示， 2 列表展示, 3轮播展示，4榜单展示，5新人扶持特殊样式 6热门房间入口， 7,H5可视化入口
     */
    private int style = 0;

    private String desc;

    private Meta meta;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getType() {
        return type;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public int getStyle() {
        return style;
    }

    public String getDesc() {
        return desc;
    }

    public Meta getMeta() {
        return meta;
    }
}
