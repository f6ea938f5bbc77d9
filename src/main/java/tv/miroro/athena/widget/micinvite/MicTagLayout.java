/*
 * Horizontal row of mic tags. setMicTags rebuilds it from scratch, adding one padded TextView per
 * tag in list order.
 */
package tv.miroro.athena.widget.micinvite;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;

import java.util.List;

/**
 * 连麦邀请里的标签行，每个标签一个带颜色的文字
 */
public class MicTagLayout extends LinearLayout {

    public MicTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMicTags(List<NavItem.MicTag> tags) {
        // Cleared first so a repeated call replaces the row instead of appending to it. A null
        // list leaves the row empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        // 4 dp of side padding, for example 12 px at density 3.0.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (NavItem.MicTag tag : tags) {
            TextView text = new TextView(getContext());
            text.setText(tag.getName());
            text.setPadding(padding, 0, padding, 0);
            try {
                // parseColor rejects an unrecognised string with IllegalArgumentException, which
                // leaves that tag in the default text colour.
                text.setTextColor(Color.parseColor(tag.getColor()));
            } catch (IllegalArgumentException e) {
                // no usable colour: keep the default
            }
            addView(text);
        }
    }
}
