/*
 * Array adapter for one emoji page that sizes each recycled cell for normal or large mode.
 * Horizontal padding spreads the leftover screen width evenly over 6 or 5 columns. Cells with an
 * icon get the icon and a background; others, such as padding entries, are drawn empty.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ViewUtils;

import java.util.List;

import tv.miroro.hermes.R;
import tv.miroro.hermes.model.Emojicon;

class EmojiGridAdapter extends ArrayAdapter<Emojicon> {

    private boolean largeMode;

    private static final int edgePadding = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, AppUtils.getApplication());

    private static final int iconSize = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, AppUtils.getApplication());
    /**
     * Static and recomputed by every constructor from screen width, so the newest adapter's values
     * apply to all instances.
     */
    private static int normalPadding = 20;
    private static final int largeIconSize = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, AppUtils.getApplication());
    private static int largePadding = 20;

    EmojiGridAdapter(Context context, List<Emojicon> data, boolean largeMode) {
        super(context, R.layout.hermes_emoji_icon, data);
        this.largeMode = largeMode;

        Point point = DensityUtils.getScreenSize(context);
        // With a 360px screen at 1px per dp: (360 - 20 - 192) / 6 / 2 = 12px on each side for
        // small icons, and (360 - 20 - 235) / 5 / 2 = 10px for large ones.
        normalPadding = (point.x - edgePadding * 2 - iconSize * 6) / 6 / 2;
        largePadding = (point.x - edgePadding * 2 - largeIconSize * 5) / 5 / 2;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hermes_emoji_icon, parent, false);

        // Vertical padding starts from the same value but never exceeds edgePadding, so 12px
        // becomes 10px on the screen above.
        int cellPadding = largeMode ? largePadding : normalPadding;
        // only the vertical padding is capped at the edge padding
        int verticalPadding = cellPadding;
        if (verticalPadding > edgePadding) {
            verticalPadding = edgePadding;
        }
        convertView.setPadding(cellPadding, verticalPadding, cellPadding, verticalPadding);

        ImageView imageView = (ImageView) ViewUtils.findView(convertView, android.R.id.icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (largeMode) {
            layoutParams.width = largeIconSize;
            layoutParams.height = largeIconSize;
        } else {
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
        }

        TextView textview = (TextView) ViewUtils.findView(convertView, R.id.tv_content);
        // The description label shows only under large icons.
        textview.setVisibility(largeMode ? View.VISIBLE : View.GONE);

        Emojicon emojicon = getItem(position);
        // iconRes 0 marks a blank cell. Everything is cleared, background included, because
        // convertView may still show a previous emoji.
        if (emojicon != null && emojicon.iconRes > 0) {
            imageView.setImageResource(emojicon.iconRes);
            textview.setText(emojicon.desc);
            convertView.setBackgroundResource(R.drawable.hermes_emoji_icon_background);
        } else {
            imageView.setImageDrawable(null);
            textview.setText(null);
            convertView.setBackgroundResource(0);
        }

        return convertView;
    }
}
