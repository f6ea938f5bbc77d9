/*
 * Serializable emoji entry with its id, type, name, thumbnail, corner mark, price and currency,
 * duration, material, optional extra config and an owned flag. Everything is read through getters,
 * and only the owned flag can be changed afterwards through a setter.
 */
package tv.miroro.athena.model.Bean;

import java.io.Serializable;

public class FlytoEmojiItem implements Serializable {

    public static int CURRENCY_BI = 0;
    public static int CURRENCY_DOU = 1;

    private int id;
    private int type;
    private String name;
    private String thumbnail;
    private String cornerMark;
    private int currency;
    private int price;
    private int duration;
    private String material;
    /**
     * Package-private, unlike the other fields, so code in this package can set it directly.
     */
    ExtraConfig extraConfig;
    /**
     * The only field with a setter.
     */
    private boolean owned;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCornerMark() {
        return cornerMark;
    }

    public int getCurrency() {
        return currency;
    }

    public int getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public String getMaterial() {
        return material;
    }

    public ExtraConfig getExtraConfig() {
        return extraConfig;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public String toString() {
        return "FlytoEmojiItem{" +
                "id=" + id +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", cornerMark='" + cornerMark + '\'' +
                ", currency=" + currency +
                ", price=" + price +
                ", duration=" + duration +
                ", material='" + material + '\'' +
                ", extraConfig=" + extraConfig +
                ", owned=" + owned +
                '}';
    }

    /**
     * Declared as a non-static inner class, so each instance holds a reference to its enclosing
     * FlytoEmojiItem, and Java serialization writes that item along with it.
     */
    public class ExtraConfig implements Serializable {
        private String resourceId;
        private String relativePath;
        private int type;

        public String getResourceId() {
            return resourceId;
        }

        public String getRelativePath() {
            return relativePath;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            // The int type is printed inside single quotes, so type 2 appears as type='2'.
            return "ExtraConfig{" +
                    "resourceId='" + resourceId + '\'' +
                    ", relativePath='" + relativePath + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
