/*
 * Robolectric tests for CommonRecyclerViewAdapter and ExtendedRecyclerAdapter. newAdapter builds
 * rows from the zues_dialog_pic_operation layout, puts each item's text in tv_operate_01 and logs
 * every reported click into the clicks list. bind creates and fills a single holder by hand, with
 * no RecyclerView. The tests check binding and click reports, that setData copies and addData
 * appends, and how a header and a footer shift the item positions.
 */
package com.miroro.zues;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * List adapters bind items into their rows, report taps with the item's position, and place
 * headers and footers around the items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterTest {
    /**
     * Each reported click as a pair {view, position}. JUnit makes a new test instance per test, so
     * the list starts empty in every test.
     */
    private final List<Object[]> clicks = new ArrayList<>();

    /**
     * An anonymous subclass; passing null items is allowed, as setDataShowsACopyAndAddDataAppends
     * relies on.
     */
    private CommonRecyclerViewAdapter<String> newAdapter(List<String> items) {
        return new CommonRecyclerViewAdapter<String>(items, R.layout.zues_dialog_pic_operation,
                (view, position) -> clicks.add(new Object[]{view, position})) {
            @Override
            public void bindItem(ViewHolder holder, String item) {
                // Registers tv_operate_01 as the click view, so tapping the text, not the whole
                // row, calls the listener above.
                holder.setText(R.id.tv_operate_01, item).bindClickListeners(R.id.tv_operate_01);
            }
        };
    }

    /**
     * Uses the view type of the position so the adapter picks the right holder kind. The final
     * cast only holds when the row comes from the common adapter, so pass item positions, not
     * header or footer ones.
     */
    private CommonRecyclerViewAdapter.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        @SuppressWarnings("unchecked")
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return (CommonRecyclerViewAdapter.ViewHolder) holder;
    }

    @Test
    public void itemIsBoundAndItsClickViewReportsTheView() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(newAdapter(new ArrayList<>(Arrays.asList("a", "b"))));
        // An exact 480 by 800 measure and layout make the RecyclerView create and bind its visible
        // rows; without them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        CommonRecyclerViewAdapter.ViewHolder holder =
                (CommonRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        TextView text = holder.getView(R.id.tv_operate_01);
        assertEquals("b", text.getText().toString());
        // The click reaches the listener with the clicked view itself and the adapter position 1
        // of "b".
        text.performClick();
        assertEquals(1, clicks.size());
        assertSame(text, clicks.get(0)[0]);
        assertEquals(1, clicks.get(0)[1]);
    }

    @Test
    public void setDataShowsACopyAndAddDataAppends() {
        // Starts from a null list, so setData must work with no previous data.
        CommonRecyclerViewAdapter<String> adapter = newAdapter(null);
        List<String> page = new ArrayList<>(Arrays.asList("a", "b"));
        adapter.setData(page);
        adapter.addData(Arrays.asList("c"));
        assertEquals(3, adapter.getItemCount());
        // The caller's list still has its two items after addData appended "c", which shows that
        // setData did not keep that list.
        assertEquals(2, page.size());
        assertEquals("c", adapter.getItem(2));
    }

    @Test
    public void headersAndFootersShiftTheItems() {
        CommonRecyclerViewAdapter<String> inner = newAdapter(new ArrayList<>(Arrays.asList("a", "b")));
        ExtendedRecyclerAdapter adapter = new ExtendedRecyclerAdapter(inner);
        View header = new View(RuntimeEnvironment.getApplication());
        View footer = new View(RuntimeEnvironment.getApplication());
        adapter.addHeader(header);
        // One header and one footer around two items give 1 + 2 + 1 = 4 rows: header at 0, items
        // at 1 and 2, footer at 3.
        adapter.addFooter(footer, 0);
        assertEquals(4, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The header's row is backed by the very view that was passed in, not a copy or a wrapper.
        assertSame(header, adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView);
        assertSame(footer, adapter.onCreateViewHolder(parent, adapter.getItemViewType(3)).itemView);
        // Position 1 maps to inner item 0, "a", because the single header shifts every item by
        // one.
        TextView text = bind(adapter, 1).getView(R.id.tv_operate_01);
        assertEquals("a", text.getText().toString());
        adapter.reset();
        // After reset the count is 3, one less than the 4 before.
        assertEquals(3, adapter.getItemCount());
    }
}
