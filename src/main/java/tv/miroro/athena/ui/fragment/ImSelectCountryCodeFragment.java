/*
 * Shows a list of countries with their dialing codes and posts the chosen code on the event bus
 * before closing the screen. ImSelectCountryCodePresenter owns the list. The adapter is built over
 * presenter.countries, so the presenter, created in onCreate, must exist before createContentView
 * runs. setupViews attaches this fragment to the presenter and starts the load, refreshAdapter
 * redraws the rows, and onDestroyView detaches the fragment again.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import tv.miroro.athena.R;
import tv.miroro.athena.model.ItemInfo;
import tv.miroro.athena.model.event.IdHolder;
import tv.miroro.athena.ui.base.IMBaseFragment;

public class ImSelectCountryCodeFragment extends IMBaseFragment {

    private ImSelectCountryCodePresenter presenter;

    public static ImSelectCountryCodeFragment newInstance() {
        return new ImSelectCountryCodeFragment();
    }

    private RecyclerView recyclerView;
    private CountryCodeAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ImSelectCountryCodePresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.im_fragment_select_country, container, false);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);
        adapter = new CountryCodeAdapter(R.layout.im_item_country_code, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap posts an IdHolder carrying the row's count value, which is the number
                // bindItem shows after "+", and then closes the host activity. A null entry is
                // ignored.
                ItemInfo itemInfo = presenter.countries.get(position);
                if (itemInfo != null) {
                    IdHolder holder = new IdHolder();
                    holder.value = itemInfo.count;
                    EventBus.post(holder);
                    getActivity().finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return parent;
    }

    @Override
    protected void setupViews() {
        presenter.setValue(this);
        presenter.loadCountryCodes();
    }

    @Override
    public void onDestroyView() {
        // Detaches the fragment from the presenter before the views go away, pairing with setValue
        // in setupViews.
        presenter.clearValue();
        super.onDestroyView();
    }


    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class CountryCodeAdapter extends CommonRecyclerViewAdapter<ItemInfo> {

        public CountryCodeAdapter(int layoutId, OnItemClickListener listener) {
            // The adapter is built over presenter.countries, the same list the click handler reads
            // by position.
            super(presenter.countries, layoutId, listener);
        }

        @Override
        public void bindItem(ViewHolder holder, ItemInfo itemInfo) {
            if (itemInfo == null) {
                return;
            }
            holder.setText(R.id.tv_country, itemInfo.name);
            // The code is shown with a leading plus sign. For example, a count of 7 is shown as
            // +7.
            holder.setText(R.id.tv_country_code, "+" + itemInfo.count);
        }
    }
}
