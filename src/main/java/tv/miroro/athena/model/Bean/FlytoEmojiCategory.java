/*
 * Serializable emoji category with an icon, a name, its items and a selection flag for the UI. Its
 * static getDefaultIcon maps a category type constant to a fallback drawable.
 */
package tv.miroro.athena.model.Bean;

import java.io.Serializable;
import java.util.List;

import tv.miroro.athena.R;

public class FlytoEmojiCategory implements Serializable {

    public static final int TYPE_FACE = 1;
    public static final int TYPE_POSE = 2;
    public static final int TYPE_MOTION = 3;

    private String icon;
    private String name;
    private List<FlytoEmojiItem> items;
    /**
     * The only field with a setter; the icon, name and items are read-only once populated.
     */
    private boolean bSelected;

    /**
     * TYPE_FACE returns icon_emoji_pose and TYPE_POSE returns icon_emoji_motion; TYPE_MOTION and
     * every other value fall through to im_emoji_normal.
     */
    public static int getDefaultIcon(int type) {
        int iconRes = R.drawable.im_emoji_normal;
        switch (type) {
            case TYPE_FACE:
                iconRes = R.drawable.icon_emoji_pose;
                break;
            case TYPE_POSE:
                iconRes = R.drawable.icon_emoji_motion;
                break;
        }
        return iconRes;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public List<FlytoEmojiItem> getItems() {
        return items;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    @Override
    public String toString() {
        return "FlytoEmojiCategory{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", items=" + items +
                ", bSelected=" + bSelected +
                '}';
    }
}
