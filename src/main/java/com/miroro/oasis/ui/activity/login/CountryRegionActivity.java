/*
 * Offers a searchable list of countries and regions that returns the chosen Country to the caller.
 * The list is built from "name*region" string resources. Each time the shown list changes, from
 * loading or from search filtering, updateLetterIndex rebuilds letterPositions, a map from first
 * letter to the index of that letter's first item. The same map fills the side letter bar, and
 * dragging on the bar scrolls to the mapped index. Tapping an item sets result code 1112 with the
 * country under "data_country_region" and closes.
 */
package com.miroro.oasis.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.Country;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.widget.SideSlideBar;
import com.miroro.oasis.widget.recyclerview.SectionDecoration;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CountryRegionActivity extends BaseActivity {

    private RecyclerView listView;
    private CommonRecyclerViewAdapter<Country> adapter;
    private SideSlideBar sideSlideBar;
    private TextView firstLetterView;
    private EditText searchInput;
    /**
     * A TreeMap keeps the letters sorted, so keySet hands the side bar its letters in alphabetical
     * order.
     */
    private Map<String, Integer> letterPositions = new TreeMap<>();
    /**
     * The full unfiltered list, kept so that each search filters from all countries rather than
     * from the last result.
     */
    private List<Country> allCountries;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_region;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.rv_country_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRecyclerViewAdapter<Country>(R.layout.item_country_region, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                intent.putExtra("data_country_region", adapter.getItem(position));
                // Result code 1112 pairs with request code 1111 from start; the caller reads the
                // country from "data_country_region".
                setResult(1112, intent);
                finish();
            }
        }) {
            @Override
            public void bindItem(ViewHolder h, Country countryItem) {
                h.setText(R.id.tv_country_name, countryItem.getName());
                h.setText(R.id.tv_country_region, countryItem.getRegion());
                // 分组最后一项隐藏分割线
                if (h.getAdapterPosition() < adapter.getData().size() - 1 && !(countryItem.getFirstLetter().equals(adapter.getData().get(h.getAdapterPosition() + 1).getFirstLetter()))) {
                    h.setVisible(false, R.id.item_line);
                } else {
                    h.setVisible(true, R.id.item_line);
                }
            }
        };
        SectionDecoration decoration = new SectionDecoration(this, adapter, 35, 30, 16, Color.parseColor("#FFA0A7B8"), Color.parseColor("#FFF0F2F6"));
        listView.addItemDecoration(decoration);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hiding the keyboard when a drag starts gives the list more visible room while
                // scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtil.hideKeyboard(searchInput);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        sideSlideBar = findViewById(R.id.slidebar_country);
        sideSlideBar.setDrawBackground(false);
        sideSlideBar.setTextSize(12);
        sideSlideBar.setTextColor(Color.parseColor("#00000000"));
        sideSlideBar.setOnLetterChangedListener(new SideSlideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(int position, String letter, int pressAreaOffsetY) {
                // Letters with no entry in the current list map to null and are ignored, so the
                // list does not move and no bubble appears.
                Integer scrollPosition = letterPositions.get(letter);
                if (scrollPosition != null) {
                    if (listView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
                    }
                    firstLetterView.setVisibility(View.VISIBLE);
                    firstLetterView.setText(letter);
                    // Places the letter bubble so its vertical centre follows the touch point on
                    // the side bar.
                    firstLetterView.setTranslationY(sideSlideBar.getTop() - firstLetterView.getHeight() / 2 + pressAreaOffsetY);
                }
            }

            @Override
            public void onTouchReleased() {
                firstLetterView.setVisibility(View.GONE);
            }
        });
        firstLetterView = findViewById(R.id.tv_country_first_letter);
        searchInput = findViewById(R.id.et_country_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Typing before loadCountries has run has nothing to filter, so it is ignored.
                if (allCountries == null) {
                    return;
                }
                List<Country> searchResult = new ArrayList<>();
                for (Country c : allCountries) {
                    if (c.getName() == null) {
                        continue;
                    }
                    // The match is a case-insensitive substring test on the name, so an empty
                    // query matches every country and restores the full list.
                    if (c.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        searchResult.add(c);
                    }
                }
                adapter.setData(searchResult);
                // The letter index is rebuilt from the filtered data, so the side bar shows only
                // letters that appear in the current results.
                updateLetterIndex();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initData() {
        loadCountries();
    }

    private void loadCountries() {
        String[] countryList = getResources().getStringArray(R.array.country_code_list);
        List<Country> countries = new ArrayList<>();
        for (String str : countryList) {
            // Each entry is split on '*': the first part becomes the name and the second the
            // region. Entries with an empty name are skipped.
            String[] n = str.split("\\*");
            if (TextUtils.isEmpty(n[0])) {
                continue;
            }
            Country country = new Country();
            country.setName(n[0].trim());
            country.setRegion(n[1].trim());
            // The first letter is the first character of the untrimmed name, and it is what both
            // the grouping and the side bar use.
            country.setFirstLetter(n[0].substring(0, 1));
            countries.add(country);
        }
        allCountries = countries;
        adapter.setData(countries);
        updateLetterIndex();
    }

    /**
     * Stores the start index of each run of equal first letters in the adapter data. For example,
     * letters A, A, B, C, C give A→0, B→2, C→3. This assumes items with the same letter sit next
     * to each other in the list.
     */
    private void updateLetterIndex() {
        List<Country> ListCountry = adapter.getData();
        letterPositions.clear();
        for (int i = 0; i < ListCountry.size(); i++) {
            if (i == 0 || !(ListCountry.get(i).getFirstLetter().equals(ListCountry.get(i - 1).getFirstLetter()))) {
                letterPositions.put(ListCountry.get(i).getFirstLetter(), i);
            }
        }
        sideSlideBar.setItems(new ArrayList<>(letterPositions.keySet()));
    }

    public static void start(Activity context) {
        // 1111 is the request code; the selected country comes back with result code 1112.
        context.startActivityForResult(new Intent(context, CountryRegionActivity.class), 1111);
    }
}
