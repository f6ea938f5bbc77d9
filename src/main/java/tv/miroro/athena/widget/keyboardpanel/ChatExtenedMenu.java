/*
 * Shows a grid of icon-and-label menu entries, each with its own click callback. The grid reads
 * its column count and spacing from XML attributes, then binds a MenuAdapter that holds the same
 * list the grid appends to, so addItem only has to add an entry and notify the adapter. The
 * adapter builds or reuses a MenuView for each cell and wires its click to the entry's
 * OnMenuItemClickListener, passing the entry id.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.miroro.zues.utils.DensityUtils;

import tv.miroro.athena.R;

public class ChatExtenedMenu extends GridView {

    private Context context;
    private int numColumns;

    private MenuAdapter adapter;
    /**
     * Shared by reference with the adapter; entries appear in insertion order and duplicate ids
     * become separate cells.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();

    private int horizontalSpacing;
    private int verticalSpacing;

    public ChatExtenedMenu(Context context) {
        this(context, null);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Default spacing is one thirteenth of the screen size's x value, e.g. 1080 / 13 = 83 px
        // by integer division; vertical spacing reuses it unless XML overrides either one.
        horizontalSpacing = DensityUtils.getScreenSize(this.context).x / 13;
        verticalSpacing = horizontalSpacing;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ChatExtenedMenu);
        // Falls back to 4 columns when menu_nums is not set.
        numColumns = typedArray.getInteger(
                R.styleable.ChatExtenedMenu_menu_nums, 4);
        horizontalSpacing = typedArray.getDimensionPixelSize(
                R.styleable.ChatExtenedMenu_horizontal_space, horizontalSpacing);
        verticalSpacing = typedArray.getDimensionPixelSize(
                R.styleable.ChatExtenedMenu_vertical_space, verticalSpacing);
        typedArray.recycle();

        setNumColumns(numColumns);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalSpacing(verticalSpacing);
        setHorizontalSpacing(horizontalSpacing);
        // Adds 30 dp of padding on each side, converted to pixels; the stretched columns share the
        // width left inside it.
        setPadding(DensityUtils.dp2px(this.context, 30f), 0, DensityUtils.dp2px(this.context, 30f), 0);

        adapter = new MenuAdapter(items, this.context);
        this.setAdapter(adapter);
    }

    public void addItem(int id,int iconRes, String label, OnMenuItemClickListener listener) {
        MenuItem item = new MenuItem();
        item.id = id;
        item.iconRes = iconRes;
        item.label = label;
        item.listener = listener;
        items.add(item);
        // The adapter reads this same list, so the notify is what makes the new cell appear.
        adapter.notifyDataSetChanged();
    }

    public static class MenuAdapter extends BaseAdapter {

        private Context context;

        private List<MenuItem> items;

        public MenuAdapter(List<MenuItem> items, Context context) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; the entry's own id travels through the click callback
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new MenuView(context);
            }
            MenuView menuView = (MenuView) convertView;
            final MenuItem item = items.get(position);
            menuView.setIcon(item.iconRes).setName(item.label);
            // Replaced on every bind so a recycled cell fires the entry now at this position; an
            // entry with no listener ignores clicks.
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onItemClick(item.id, v);
                    }
                }
            });
            return convertView;
        }

    }

    public static class MenuView extends LinearLayout {

        private ImageView imageView;
        private TextView nameView;

        public MenuView(Context context) {
            this(context, null);
        }

        public MenuView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Inflates the item layout into this LinearLayout; setIcon and setName rely on the two
            // views found here.
            LayoutInflater.from(context).inflate(R.layout.im_chat_extended_item, this, true);
            imageView = findViewById(R.id.iv_extended_item_image);
            nameView = findViewById(R.id.tv_extended_item_name);
        }

        public MenuView setIcon(@DrawableRes int iconRes) {
            imageView.setImageResource(iconRes);
            return this;
        }

        public MenuView setName(String name) {
            nameView.setText(name);
            return this;
        }
    }

    public static class MenuItem {
        public int id;
        public int iconRes;
        public String label;
        public OnMenuItemClickListener listener;
    }

    public interface OnMenuItemClickListener {
        /**
         * Receives the id passed to addItem and the clicked cell view.
         */
        void onItemClick(int itemId, View view);
    }
}
