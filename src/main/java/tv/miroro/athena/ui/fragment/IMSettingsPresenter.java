/*
 * Loads the chat configuration map from the server, caches it and hands it to the settings
 * fragment, then writes single toggles back one at a time. settingValues holds the last confirmed
 * value for each config type. updateSetting writes to it only on success and reads from it on
 * failure to reset the toggle, so both paths depend on loadSettings having stored the map first.
 */
package tv.miroro.athena.ui.fragment;

import com.miroro.imclient.config.ChatConfig;
import com.miroro.zues.utils.AppUtils;

import java.util.LinkedHashMap;

import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;

public class IMSettingsPresenter extends ValueHolder<IMSettingsFragment> {

    private LinkedHashMap<Integer, String> settingValues;

    public void loadSettings() {
        ImApi.getChatConfigs(new ApiCallback<LinkedHashMap<Integer, String>>() {

            @Override
            public void onSuccess(LinkedHashMap<Integer, String> configLinkedHashMap) {

                // If the fragment is gone, the map is not cached either.
                if (!hasValue()) {
                    return;
                }
                settingValues = configLinkedHashMap;
                value.applySettings(settingValues);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, String message, Throwable tr) {

            }
        });
    }

    /**
     * 更新开关设置
     */
    public void updateSetting(int type, boolean isOpen) {
        ChatConfig config = new ChatConfig();
        config.setType(type);
        // A toggle is sent as the string "1" when on and "0" when off.
        config.setValue(isOpen ? "1" : "0");
        ImApi.setChatConfig(config, new ApiActionCallback() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                // The cache changes only after the server accepts the change.
                settingValues.put(config.getType(), config.getValue());
            }

            @Override
            public void onFailure(int status, String message, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                // An empty or null server message is replaced with the generic edit-failed text.
                message = AppUtils.isNullOrNullString(message) ? AppUtils.getApplication().getString(R.string.im_edit_failed) : message;
                value.handleError(false, status, message);
                // Resets the toggle from the cached value. For example, if the cache holds "0" and
                // switching on fails, the switch is set back from "0".
                value.applyToggle(type, settingValues.get(type));
            }
        });
    }

}
