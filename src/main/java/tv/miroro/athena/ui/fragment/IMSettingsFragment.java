/*
 * Shows the chat settings page: three fixed rows from the layout (friend messages, blacklist and
 * clear history) and up to three toggle rows that are added only after the presenter delivers the
 * stored settings. The presenter is created in onCreate, attached and asked to load in setupViews,
 * and detached in onDestroyView; it returns values through applySettings and applyToggle. Flipping
 * a toggle sends its kind and new state back through presenter.updateSetting. Row clicks post
 * IMEvents that the entrance page turns into opening blacklist pages or closing this page; clear
 * history asks for confirmation first.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;

import java.util.LinkedHashMap;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.widget.ToggleButton;

/**
 * IM设置页面
 */
public class IMSettingsFragment extends IMBaseFragment implements View.OnClickListener {

    /**
     * These toggles stay null until applySettings adds the matching row, so applyToggle does
     * nothing for a kind whose row does not exist yet.
     */
    private ToggleButton strangerUnreceivedToggle;
    private ToggleButton strangerToggle;
    private ToggleButton qqToggle;
    private IMSettingsPresenter presenter;
    /**
     * Container for the toggle rows that applySettings adds; it must be set by createContentView
     * before settings arrive.
     */
    private LinearLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new IMSettingsPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_settings, container, false);
        TextView tv = (TextView) v.findViewById(R.id.tittle_name);
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_dynamic_content);
        tv.setText(R.string.im_settings_tittle );

        // The fixed rows get no toggle listener, so they act as plain click rows handled by
        // onClick.
        addFriendsIgnoreItem(v);
        addBlacklistItem(v);
        addClearHistoryItem(v);

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallows every touch on this page so it does not fall through to the pages
                // beneath.
                return true;
            }
        });

        v.findViewById(R.id.back_icon).setOnClickListener(this);

        return v;
    }

    @Override
    protected void setupViews() {
        // The view is attached before loading so the presenter has a target for its results.
        presenter.setValue(this);
        presenter.loadSettings();
    }


    @Override
    public void onDestroyView() {
        // Detaches the view before it is destroyed, so results that arrive later have no page to
        // reach.
        presenter.clearValue();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The blacklist row opens page type 4, and the friend-message row opens type 5; both are
        // IMBlackListFragment with arguments 1 and 2.
        if (id == R.id.rl_blacklist) {
            IMEvent event = new IMEvent();
            event.sequence = 4;
            EventBus.post(event);
        } else if (id == R.id.rl_friends_msg) {
            IMEvent event = new IMEvent();
            event.sequence = 5;
            EventBus.post(event);
        } else if (id == R.id.back_icon) {
            IMEvent event = new IMEvent();
            // State 2 makes the entrance page remove a page instead of opening one.
            event.state = 2;
            EventBus.post(event);
        } else if (id == R.id.rl_clear_history) {
            SweetAlertDialog dialog = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                            clearChatHistory();
                        }
                    })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_settings_clear_history_hint));
            // The dialog is as wide as the screen minus the horizontal margin on both sides, and
            // its height wraps the content.
            dialog.getWindow().setLayout(DensityUtils.getScreenSize(context).x - context.getResources().getDimensionPixelSize(R.dimen.im_alert_margin_h) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);

            dialog.show();
        }
    }

    public void applyToggle(int kind, String s) {
        ToggleButton v = null;
        switch (kind) {
            case 1:
                v = strangerUnreceivedToggle;
                break;
            case 2:
                v = strangerToggle;
                break;
            case 3:
                v = qqToggle;
                break;
        }
        // Only the string "1" means on; null or any other value turns the toggle off.
        boolean checked = "1".equals(s);
        if (v != null) {
            if (checked) {
                v.toggleOn();
            } else {
                v.toggleOff();
            }
        }
    }

    public void applySettings(LinkedHashMap<Integer, String> s) {
        // Rows are added in the map's insertion order, one for each key 1, 2 or 3; other keys add
        // no row and applyToggle ignores them. Each call adds new rows and does not remove earlier
        // ones.
        for(int i : s.keySet()) {
            if (i == 1) {
                addStrangerUnreceivedToggle(contentLayout);
            } else if (i == 2) {
                addStrangerToggle(contentLayout);
            } else if (i == 3) {
                addQqToggle(contentLayout);
            }

            applyToggle(i, s.get(i));
        }
    }

    private void addQqToggle(ViewGroup parent) {
        qqToggle = addToggleItem(parent, R.id.im_rl_qq_undisturbed,
                R.string.im_settings_qq_undisturbed, R.drawable.im_setting_qq_group_icon,
                new ToggleButton.OnToggleChangedListener() {
                    @Override
                    public void onToggle(boolean toggleOn, ToggleButton toggleButton) {
                        // Without a network only a toast is shown; the setting update is still
                        // sent. The other two toggles follow the same pattern with kinds 2 and 1.
                        if (!DensityUtils.isNetworkAvailable()) {
                            ToastUtils.showRes(context, R.string.im_s_no_available_network);
                        }
                        presenter.updateSetting(3, toggleOn);
                    }
                });
    }

    private void addStrangerToggle(ViewGroup parent) {
       strangerToggle = addToggleItem(parent, R.id.im_rl_stranger_undisturbed,
                R.string.im_settings_stranger_undisturbed, R.drawable.im_setting_stranger_undisturbed_icon,
                new ToggleButton.OnToggleChangedListener() {
                    @Override
                    public void onToggle(boolean toggleOn, ToggleButton toggleButton) {
                        if (!DensityUtils.isNetworkAvailable()) {
                            ToastUtils.showRes(context, R.string.im_s_no_available_network);
                        }
                        presenter.updateSetting(2, toggleOn);
                    }
                });
    }

    private void addStrangerUnreceivedToggle(ViewGroup parent) {
        strangerUnreceivedToggle = addToggleItem(parent, R.id.im_rl_stranger_unreceived,
                R.string.im_settings_stranger_unreceived, R.drawable.im_setting_stranger_unreceived_icon,
                new ToggleButton.OnToggleChangedListener() {
                    @Override
                    public void onToggle(boolean toggleOn, ToggleButton toggleButton) {
                        if (!DensityUtils.isNetworkAvailable()) {
                            ToastUtils.showRes(context, R.string.im_s_no_available_network);
                        }
                        presenter.updateSetting(1, toggleOn);
                    }
                });
    }

    private void addFriendsIgnoreItem(View parent) {
        bindToggleItem(parent, R.id.rl_friends_msg, R.string.im_settings_friends_ignore, R.drawable.im_setting_friends_ignore_icon, null);
    }

    private void addBlacklistItem(View parent) {
        bindToggleItem(parent, R.id.rl_blacklist, R.string.im_settings_blacklist, R.drawable.im_setting_blacklist_icon, null);
    }

    private void addClearHistoryItem(View parent) {
        bindToggleItem(parent, R.id.rl_clear_history, R.string.im_settings_clear_history, R.drawable.im_setting_clear_history_icon, null);
    }

    /**
     * Inflates a toggle row into the parent under a fixed id and returns its toggle button when a
     * listener is given; it returns null when there is no listener or no toggle in the row.
     */
    private ToggleButton addToggleItem(ViewGroup parent, int id, int title, int icon, ToggleButton.OnToggleChangedListener listener) {
        View v = LayoutInflater.from(context).inflate(R.layout.im_item_setting_toogle_type, parent, false);
        v.setId(id);
        parent.addView(v);

        if (v != null) {
            TextView tv = (TextView) v.findViewById(R.id.tv_item_name);
            if (tv != null) {
                tv.setText(context.getString(title));
            }

            ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
            if (iv != null){
                iv.setImageResource(icon);
            }

            if (listener == null) {
                v.setOnClickListener(this);
            } else {
                ToggleButton toggleBtn = (ToggleButton) v.findViewById(R.id.btn_toggle);
                if (toggleBtn != null) {
                    // The toggle is switched off before its listener is attached, so this reset
                    // does not send an update to the presenter.
                    toggleBtn.toggleOff();
                    toggleBtn.setOnToggleChanged(listener);

                    return toggleBtn;
                }
            }
        }

        return  null;
    }

    /**
     * Same setup as addToggleItem, but on a row already in the layout that is found by id; if the
     * row is missing, nothing is set up and null is returned.
     */
    private ToggleButton bindToggleItem(View parent, int id, int title, int icon, ToggleButton.OnToggleChangedListener listener) {
        View v = parent.findViewById(id);
        if (v != null) {
            TextView tv = (TextView) v.findViewById(R.id.tv_item_name);
            if (tv != null) {
                tv.setText(context.getString(title));
            }

            ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
            if (iv != null){
                iv.setImageResource(icon);
            }

            if (listener == null) {
                v.setOnClickListener(this);
            } else {
                ToggleButton toggleBtn = (ToggleButton) v.findViewById(R.id.btn_toggle);
                if (toggleBtn != null) {
                    toggleBtn.toggleOff();
                    toggleBtn.setOnToggleChanged(listener);

                    return toggleBtn;
                }
            }
        }

        return  null;
    }
    private void clearChatHistory() {
        // Re-runs the logged-in flow for the current user with true as its second argument; the
        // progress indicator, success toast and hiding of the indicator run whether or not user
        // info exists.
        showLoadingWithRes(true, R.string.im_settings_clear_progress);
        IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        if (userInfo != null) {
            ChatManager.getInstance().onLoggedIn(userInfo.uid, true);
        }
        ToastUtils.showRes(context, R.string.im_settings_clear_success);
        showLoading(false);
    }
}
