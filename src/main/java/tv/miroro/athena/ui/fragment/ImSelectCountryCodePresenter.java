/*
 * Fetches the area list from ImApi and turns each entry into an ItemInfo, with areaCode in count
 * and the country in name. The shared countries list is then replaced and the adapter refreshed. A
 * non-zero code is routed to onFailure, which reports the error through the fragment.
 */
package tv.miroro.athena.ui.fragment;

import com.miroro.zues.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.ItemInfo;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiCallback;

public class ImSelectCountryCodePresenter extends ValueHolder<ImSelectCountryCodeFragment> {


    /**
     * Refilled in place with clear and addAll rather than reassigned, so anything holding this
     * reference sees the new contents.
     */
    public List<ItemInfo> countries = new ArrayList<>();

    /**
     * 加载国家列表
     */
    public void loadCountryCodes() {
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {

            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                if (!hasValue()) {
                    return;
                }
                List<ItemInfo> results = new ArrayList<>();
                if (obj != null) {
                    // A missing code defaults to -1, so a response without one goes to onFailure
                    // with the server's message.
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("message");
                    if (code == 0) {
                        JSONArray list = obj.optJSONArray("data");
                        // Entries that are not objects are skipped. An entry without areaCode gets
                        // 0.
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                if (item != null) {
                                    ItemInfo info = new ItemInfo();
                                    info.count = item.optInt("areaCode");
                                    info.name = item.optString("country");
                                    results.add(info);
                                }
                            }
                        }
                    } else {
                        onFailure(code, msg, null);
                    }
                }
                // An empty result, including after a failure, keeps the previous countries and
                // skips the refresh.
                if (!AppUtils.isCollectionEmpty(results)) {
                    countries.clear();
                    countries.addAll(results);
                    value.refreshAdapter();
                }
            }

            @Override
            public void onFailure(int status, String message, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                value.handleError(false, status, message);
            }
        };
        ImApi.getAreaList(callback);
    }


}
