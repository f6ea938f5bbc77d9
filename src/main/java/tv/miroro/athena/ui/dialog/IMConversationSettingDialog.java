/*
 * Bottom-anchored, full-width settings sheet for one conversation that lists the items of an
 * IMConversationSettingPresenter and acts on taps by item type. onCreate builds the presenter from
 * the group and conversation id arguments. createContentView binds an adapter to the presenter's
 * visibleItems list and hands the dialog to the presenter with setValue; initContentView then
 * starts loadSettings. refreshList and the three result methods are public entry points that
 * redraw the list or report an outcome as a toast, closing the sheet on success. onDestroyView
 * calls clearValue before the views are torn down.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.layoutmanager.KasLinearLayoutManager;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.ui.base.IMBaseDialog;

/**
 * 会话相关设置
 */
public class IMConversationSettingDialog extends IMBaseDialog {

    private TextView cancelView;

    /**
     * Created in onCreate, before createContentView reads its visibleItems, so the lifecycle must
     * run onCreate before createContentView.
     */
    private IMConversationSettingPresenter presenter;
    private CommonRecyclerViewAdapter<SettingItem> adapter;
    private String conversationId;
    private String contactName;

    /**
     * Stores the arguments under the keys onCreate reads back. conversationId also serves as the
     * user id when the profile item is chosen.
     */
    public static IMConversationSettingDialog newInstance(String conversationGroup, String conversationId, String contactName) {
        IMConversationSettingDialog fragment = new IMConversationSettingDialog();
        Bundle args = new Bundle();
        args.putString("conversationGroup", conversationGroup);
        args.putString("cid", conversationId);
        args.putString("name", contactName);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Anchors the window to the bottom of the screen at full width and gives it its own window
        // animation.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            window.setWindowAnimations(R.style.im_share_alert_dialog_animation);
        }
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String group = args.getString("conversationGroup");
        conversationId = args.getString("cid");
        contactName = args.getString("name");
        presenter = new IMConversationSettingPresenter(group, conversationId);
    }


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_conversation_settings, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        KasLinearLayoutManager linearLayoutManager = new KasLinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter and the click listener both read presenter.visibleItems itself. refreshList
        // must notify the adapter after that list changes.
        adapter = new CommonRecyclerViewAdapter<SettingItem>(
                presenter.visibleItems,
                R.layout.im_contact_dialog_item,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // The bounds check drops clicks whose position lies outside the current
                        // list, such as -1 or a position left over after the list shrank.
                        if (position >= 0 && position < presenter.visibleItems.size()) {
                            SettingItem item = presenter.visibleItems.get(position);
                            onItemSelected(item);
                        }
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, SettingItem item) {
                holder.setImageResource(R.id.iv_image, item.iconRes)
                        .setTextRes(R.id.tv_text, item.textRes);
                // indexOf compares by identity because SettingItem does not override equals. Only
                // the final entry hides its spacer and gets the last-item background. Every other
                // row sets both back, which matters because recycled holders keep what an earlier
                // bind set. Each bind scans the list once.
                if (presenter.visibleItems.indexOf(item) == presenter.visibleItems.size() - 1) {
                    holder.setVisible(false, R.id.space_01);
                    holder.getView(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_last_item_bg);
                } else {
                    holder.setVisible(true, R.id.space_01);
                    holder.getView(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_item_bg);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        nameTv.setText(contactName);

        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the fragment state was already saved,
                // which plain dismiss would.
                dismissAllowingStateLoss();
            }
        });
        // setValue runs after the adapter is created, so refreshList finds a non-null adapter from
        // here on.
        presenter.setValue(this);
        return view;
    }

    @Override
    public void initContentView(View view) {
        // Loading starts only after the presenter holds the dialog, which is set at the end of
        // createContentView.
        presenter.loadSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to the full display width in pixels and keeps the height already in
        // the window attributes; this runs on every start, after the base onStart.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter's reference to the dialog before the views go away.
        presenter.clearValue();
        super.onDestroyView();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * handle add to blacklist result;
     */
    public void onAddToBlacklistResult(boolean isSuccessful, int errorCode, String errorMsg) {
        // On success the toast names the contact and the sheet closes. On failure
        // IMUtils.handleErrorCode gets the first chance, and when it returns true nothing else is
        // shown. Otherwise a null or empty message falls back to a default failure text naming the
        // contact, and the sheet stays open.
        if (isSuccessful) {
            ToastUtils.show(context, context.getString(R.string.im_add_to_blacklist_success, contactName));
            dismissAllowingStateLoss();
        } else {
            if (IMUtils.handleErrorCode(context, errorCode, null))
                return;
            if (AppUtils.isNullOrNullString(errorMsg)) {
                errorMsg = context.getString(R.string.im_add_to_blacklist_failture, contactName);
            }
            ToastUtils.show(context, errorMsg);
        }
    }

    /**
     * Same flow as the blacklist result. Success shows a subscribe or unsubscribe toast and
     * closes. Failure stays open and shows either the handled error code or the given message,
     * which defaults to a generic failure string.
     */
    public void onSubscribeResult(boolean subscribe, boolean isSuccess, int errorCode, String message) {
        if (isSuccess) {
            if (subscribe) {
                ToastUtils.showRes(context, R.string.im_subscribe_success);
            } else {
                ToastUtils.showRes(context, R.string.im_unsubscribe_success);
            }
            dismissAllowingStateLoss();
        } else {
            if (IMUtils.handleErrorCode(context, errorCode, null))
                return;
            if (AppUtils.isNullOrNullString(message)) {
                message = context.getString(R.string.im_subscribe_failed);
            }
            ToastUtils.show(context, message);
        }
    }

    /**
     * Same pattern for the do-not-disturb toggle; a failure with no message falls back to the same
     * default string as the subscribe result.
     */
    public void onDisturbResult(boolean disturb, boolean isSuccess, int errorCode, String message) {
        if (isSuccess) {
            if (disturb) {
                ToastUtils.showRes(context, R.string.im_disturb_success);
            } else {
                ToastUtils.showRes(context, R.string.im_undisturb_success);
            }
            dismissAllowingStateLoss();
        } else {
            if (IMUtils.handleErrorCode(context, errorCode, null))
                return;
            if (AppUtils.isNullOrNullString(message)) {
                message = context.getString(R.string.im_subscribe_failed);
            }
            ToastUtils.show(context, message);
        }
    }

    private void onItemSelected(SettingItem item) {
        // Type 0 opens the user space for conversationId and closes the sheet. Type 1 toggles
        // message ignoring at once and leaves the sheet open. Type 2 toggles the blacklist, asking
        // first only when requiresConfirm is set. Types 3 and 4 always ask before clearHistory and
        // deleteConversation. Other types do nothing.
        switch (item.type) {
            case 0:
                // Passes a fixed source tag to the user space page as extra data.
                JSONObject extra = IMUtils.toJsonObject("_fromView", "35");
                ActivityNavigator.openUserSpace(context, conversationId, extra);
                dismissAllowingStateLoss();
                break;
            case 1:
                presenter.toggleMsgIgnore();
                break;
            case 2:
                // Cancel only closes the prompt; confirm closes it and then runs the toggle, so
                // nothing changes when the user backs out.
                if (item.requiresConfirm) {
                    new SweetAlertDialog(context)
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
                                    presenter.toggleBlacklist();
                                }
                            })
                            .setCancelText(context.getString(R.string.im_cancel))
                            .setConfirmText(context.getString(R.string.im_confirm))
                            .setHighlightColor("#ff5959")
                            .setContentText(context.getString(R.string.im_contact_unsubscribe_confirm, contactName))
                            .show();
                } else {
                    presenter.toggleBlacklist();
                }


                break;

            // Confirmation here is unconditional, unlike type 2.
            case 3:
                new SweetAlertDialog(context)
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
                                presenter.clearHistory();
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setHighlightColor("#ff5959")
                        .setContentText(context.getString(R.string.im_add_to_blacklist_confirm, contactName))
                        .show();

                break;

            case 4:
                new SweetAlertDialog(context)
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
                                presenter.deleteConversation();
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setHighlightColor("#ff5959")
                        .setContentText(context.getString(R.string.im_clear_history_messages_hint))
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Data for one row: icon and text resource ids for display, type to choose the branch in
     * onItemSelected, and requiresConfirm, which the code here reads only for type 2.
     */
    public static class SettingItem {
        public int iconRes;
        public int textRes;
        public boolean requiresConfirm;
        public int type;
    }
}
