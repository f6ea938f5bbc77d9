package com.miroro.oasis.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.bean.Country;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.List;

/**
 * Draws a letter header above the first item of each run of countries sharing getFirstLetter().
 * The list must be grouped by letter, or a letter gets more than one header.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {
    private CommonRecyclerViewAdapter<Country> adapter;
    private int headerHeight;
    private int textMarginLeft;
    private Paint textPaint;
    private Paint backgroundPaint;

    public SectionDecoration(Context context, CommonRecyclerViewAdapter<Country> adapter, int headerHeight, int textMarginLeft, int textSize, int textColor, int backgroundColor) {
        // Converts dp to px, truncated by the int cast. For example, 30 dp at density 2.0 gives 60
        // px.
        this.headerHeight = (int) (headerHeight * context.getResources().getDisplayMetrics().density);
        this.textMarginLeft = (int) (textMarginLeft * context.getResources().getDisplayMetrics().density);
        this.adapter = adapter;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        // Uses scaledDensity, so textSize is in sp and follows the user's font scale.
        textPaint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     * The default implementation sets the bounds of outRect to 0 and returns.
     * <p>
     * <p>
     * If this ItemDecoration does not affect the positioning of item views, it should set
     * all four fields of <code>outRect</code> (left, top, right, bottom) to zero
     * before returning.
     * <p>
     * <p>
     * If you need to access Adapter for additional data, you can call
     * {@link RecyclerView#getChildAdapterPosition(View)} to get the adapter position of the
     * View.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Removed or unbound views report -1, which isSectionStart treats as no header.
        int position = parent.getChildAdapterPosition(view);
        if (isSectionStart(position)) {
            outRect.top = headerHeight;
        } else {
            outRect.top = 0;
        }
    }

    /**
     * Draw any appropriate decorations into the Canvas supplied to the RecyclerView.
     * Any content drawn by this method will be drawn before the item views are drawn,
     * and will thus appear underneath the views.
     *
     * @param c      Canvas to draw into
     * @param parent RecyclerView this ItemDecoration is drawing into
     * @param state  The current state of RecyclerView
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        List<Country> list = adapter.getData();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (isSectionStart(position)) {
                // Fills the gap that getItemOffsets reserved directly above the item's top edge.
                int top = view.getTop() - headerHeight;
                int bottom = view.getTop();
                c.drawRect(0, top, parent.getWidth(), bottom, backgroundPaint);
                String text = list.get(position).getFirstLetter();
                Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                // Centres the text vertically in the header. headerHeight / 2 is integer division.
                // For example, top 200, header 60, descent 5 and bottom - top 30 give 200 - 30 - 5
                // + 15 = 180.
                float baseline = view.getTop() - headerHeight / 2 - fontMetricsInt.descent + (fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                c.drawText(text, textMarginLeft, baseline, textPaint);
            }
        }


    }

    /**
     * True for position 0 and wherever the letter differs from the previous item. False for
     * positions outside the list, including -1.
     */
    private boolean isSectionStart(int position) {
        List<Country> countries = adapter.getData();

        if (position < 0 || position >= countries.size()) {
            return false;
        }
        if (position == 0) {
            return true;
        } else {
            // getFirstLetter() must be non-null for every item after the first, because equals is
            // called on it.
            return !countries.get(position).getFirstLetter().equals(countries.get(position - 1).getFirstLetter());
        }
    }
}
