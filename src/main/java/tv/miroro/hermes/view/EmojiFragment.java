/*
 * Shows one page of emojis in a grid and gives press feedback. newInstance stores the list and
 * display options in arguments. onViewCreated reads them back, sets 5 or 6 columns from the first
 * emoji's kind, and wires click, long-press and touch listeners. A long press opens a preview
 * popup above the cell and posts EmojiSwitchEvent(false). Moving the finger slides the preview to
 * other GIF cells, tracked by selectedPosition. Lifting or cancelling closes the popup and posts
 * EmojiSwitchEvent(true). The popup and its views are built lazily and discarded on dismiss, so
 * each gesture rebuilds them.
 */
package tv.miroro.hermes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.EmojiSwitchEvent;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;

public class EmojiFragment extends Fragment {

    private Context context;
    private ArrayList<Emojicon> emojis;
    private EmojiClickListener listener;

    private boolean wide;
    private EmojiOptions options;

    /**
     * The data goes through arguments, so it comes back when the fragment is recreated. The
     * listener is set separately and is not restored that way.
     */
    public static EmojiFragment newInstance(ArrayList<Emojicon> emojis, EmojiOptions options) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle b = new Bundle();
        b.putSerializable("bundle_key", emojis);
        b.putParcelable("displayOptions", options);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hosting activity serves as context for building the popup and loading drawables.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.hermes_emoji_icon_container, container, false);

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridView gridView = (GridView) view.findViewById(R.id.emoji_gridView);
        Bundle arguments = getArguments();
        if (arguments != null) {
            emojis = (ArrayList<Emojicon>) arguments.getSerializable("bundle_key");
            options = arguments.getParcelable("displayOptions");
        }
        // With no emojis the grid gets no adapter, but its listeners are still attached.
        if (emojis != null && emojis.size() > 0) {
            Emojicon firstEmoji = emojis.get(0);
            wide = "1".equals(firstEmoji.kind) || "2".equals(firstEmoji.kind);
            if (wide) {
                gridView.setNumColumns(5);
            } else {
                gridView.setNumColumns(6);
            }
            gridView.setAdapter(new EmojiGridAdapter(getActivity(), emojis, wide));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);

                // Padding cells are dropped; every other cell, including the backspace, reaches
                // the listener.
                if (emojicon != null && !emojicon.tag.equals("space")) {
                    if (null != listener) {
                        listener.onEmojiClick(emojicon);
                    }
                }
            }
        });
        //长按显示浮层
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPreview(view, position);
                EventBus.post(new EmojiSwitchEvent(false));
                // Returning true consumes the long press, so the grid does not also fire an item
                // click for it.
                return true;
            }
        });
        //触摸时切换浮层
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ends the gesture from any state. Returning false lets the grid keep its own
                // handling of the event.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //手指离开
                    selectedPosition = -1;
                    //隐藏浮窗
                    dismissPopup();
                    EventBus.post(new EmojiSwitchEvent(true));

                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //手指滑动时切换view
                    if (selectedPosition == -1) {
                        return false;
                    }
                    //切换表情
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int position = gridView.pointToPosition(x, y);
                    if (position == AdapterView.INVALID_POSITION) {
                        return false;
                    }
                    if (position == selectedPosition) {
                        return false;
                    }
                    if (position < 0 || position > emojis.size()) {
                        return false;
                    }
                    Emojicon emojicon = emojis.get(position);
                    // Cells without a GIF, such as spaces and the backspace, leave the current
                    // preview where it is.
                    if (emojicon.gifRes == 0) {
                        return false;
                    }
                    //查询Touch所在view
                    View view = null;
                    if (hitRect == null) {
                        hitRect = new Rect();
                    }
                    // Finds the visible child under the finger. Hit rects are in the grid's
                    // coordinates, the same as the event's x and y, and that child's screen
                    // position anchors the popup.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View child = gridView.getChildAt(i);
                        if (child.getVisibility() != View.VISIBLE) {
                            continue;
                        }
                        child.getHitRect(hitRect);
                        if (hitRect.contains(x, y)) {
                            view = child;
                            break;
                        }
                    }
                    if (view != null) {
                        selectedPosition = position;
                        showPreview(view, position);
                    }
                    return false;
                }
                return false;
            }
        });
    }

    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Built once per gesture, since dismissPopup clears popup. The popup is 86x93dp for wide cells
     * and 73x80dp otherwise; the image is 60dp or 47dp square.
     */
    private void initPopup() {
        if (popup != null) {
            return;
        }
        int width = wide ? 86 : 73;
        int height = wide ? 93 : 80;
        popupWidth = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context);
        popupHeight = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context);
        // Screen width is cached for clamping the popup's left edge in showPreview.
        screenWidth = DensityUtils.getScreenSize(context).x;

        View view = LayoutInflater.from(context).inflate(R.layout.hermes_emoji_icon_popwindow, null);
        previewImage = (ImageView) view.findViewById(R.id.iv_emoji);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();

        width = wide ? 60 : 47;
        lp.height = lp.width = DensityUtils.dp2px(context, width);

        descText = (TextView) view.findViewById(R.id.tv_emoji_desc);
        popup = new PopupWindow(view, popupWidth, popupHeight);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.hermes_emoji_icon_popwindow_bg));
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
    }

    /**
     * Adapter position of the cell now previewed, or -1 when no long-press gesture is active.
     */
    private int selectedPosition = -1;
    private int popupWidth;
    private int popupHeight;
    private int screenWidth;
    private PopupWindow popup;
    private ImageView previewImage;
    private TextView descText;
    private Rect hitRect;

    /**
     * Positions and fills the popup for one cell, opening it or moving it if it is already shown.
     * Positions out of range and cells with gifRes 0 are ignored.
     */
    private void showPreview(View view, int position) {
        if (view == null) {
            return;
        }
        if (position < 0 || position >= emojis.size()) {
            return;
        }
        Emojicon emojicon = emojis.get(position);
        if (emojicon.gifRes == 0) {
            return;
        }
        initPopup();
        selectedPosition = position;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int parentLeft = location[0];
        int parentTop = location[1];
        int posX;
        // Centres the popup on the cell. A 219px popup over a 120px cell at left 0 gives 0 - 49 =
        // -49, which the next check pulls in to 8dp.
        if (popupWidth >= view.getWidth()) {
            posX = parentLeft - ((popupWidth - view.getWidth()) / 2);
        } else {
            posX = parentLeft + ((view.getWidth() - popupWidth) / 2);
        }
        if (posX <= 0) {
            posX = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
        }
        // Keeps at least 8dp between the popup and the right screen edge.
        if (posX >= screenWidth - popupWidth) {
            posX = screenWidth - popupWidth - DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
        }
        // Places the popup wholly above the cell with a 15dp gap.
        int posY = parentTop - popupHeight - DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context);


        Drawable drawable;
        if (previewImage != null) {

            // Uses the static icon only when options exist and turn GIFs off; with no options the
            // GIF is used.
            if (options != null && !options.showGif) {
                drawable = ContextCompat.getDrawable(context, emojicon.iconRes);
            } else {
                drawable = GifDrawable.createFromResource(context.getResources(), emojicon.gifRes);
            }

            if (drawable != null) {
                Drawable old = previewImage.getDrawable();
                previewImage.setImageDrawable(drawable);
                // The previous GIF is recycled only after it has been replaced, and only if it is
                // a different instance, which frees its native frame memory.
                if (old instanceof GifDrawable && old != drawable) {
                    ((GifDrawable) old).recycle();
                }
            }
        }
        if (descText != null) {
            if (!AppUtils.isNullOrNullString(emojicon.desc)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(emojicon.desc);
            } else {
                descText.setVisibility(View.GONE);
            }
        }
        if (!popup.isShowing()) {
            popup.showAtLocation(view, Gravity.NO_GRAVITY, posX, posY);
        } else {
            // Width and height of -1 keep the popup's current size while moving it.
            popup.update(posX, posY, -1, -1);
        }
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            // Recycles the shown GIF, then drops the popup and its views so the next long press
            // rebuilds them through initPopup.
            if (previewImage != null && previewImage.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) previewImage.getDrawable()).recycle();
            }
            popup = null;
            previewImage = null;
            descText = null;
        }
    }
}
