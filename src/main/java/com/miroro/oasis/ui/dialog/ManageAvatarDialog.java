/*
 * Bottom-sheet dialog for managing the user's avatar, offering a change action and, depending on
 * the "type" argument, a remove action. onCreate reads the type, createContentView inflates the
 * layout and wires both actions, and initContentView hides the remove row and divider for any type
 * other than 1. Choosing change opens a ChooseAvatarDialog and forwards the Uri it picks to the
 * AvatarCallback. Choosing remove calls the callback and closes the dialog.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miroro.oasis.R;

import tv.miroro.athena.ui.base.IMBaseDialog;

public class ManageAvatarDialog extends IMBaseDialog implements View.OnClickListener {

    private TextView tvRemoveAvatar;
    private TextView tvChangeAvatar;
    private View dividerView;
    /**
     * Defaults to 1, which shows both actions.
     */
    private int type = 1;
    private AvatarCallback callback;
    private ChooseAvatarDialog chooseAvatarDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Pins the window to the bottom at full width with the share animation. onStart applies
        // the same layout again through setLayout.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.share_dialog_animation);
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set before the dialog is created; a missing "type" key falls back to
        // 1.
        type = bundle.getInt("type", 1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_avatar_manage, container, false);
        tvChangeAvatar = (TextView) contentView.findViewById(R.id.tv_change_avatar);
        tvRemoveAvatar = (TextView) contentView.findViewById(R.id.tv_remove_avatar);
        dividerView = contentView.findViewById(R.id.avatar_manage_divider);
        tvRemoveAvatar.setOnClickListener(this);
        tvChangeAvatar.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void initContentView(View rootView) {
        // Only type 1 shows the remove row; type 2, for example, leaves only the change row and
        // also hides the divider.
        if (type == 1) {
            tvChangeAvatar.setVisibility(View.VISIBLE);
            tvRemoveAvatar.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            tvChangeAvatar.setVisibility(View.VISIBLE);
            tvRemoveAvatar.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied after super.onStart with full width, wrap-content height, bottom gravity and the
        // share animation.
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.share_dialog_animation);
    }

    @Override
    public void onClick(View v) {
        // Cancel is matched by id here, so a tv_cancel view closes the dialog whenever its clicks
        // are routed to this listener.
        int i = v.getId();
        if (i == R.id.tv_change_avatar) {
            showChooseAvatar();

        } else if (i == R.id.tv_remove_avatar) {
            // The callback is optional; remove still closes the dialog without one.
            if (callback != null) {
                callback.onRemoveAvatar();
            }
            dismiss();

        } else if (i == R.id.tv_cancel) {
            dismiss();

        }
    }

    private void showChooseAvatar() {
        // The chooser is created once and reused on later openings.
        if (chooseAvatarDialog == null) {
            chooseAvatarDialog = ChooseAvatarDialog.newInstance(context.getString(R.string.avatar), true);
        }
        // The listener is reattached on each opening, so it always forwards to the current
        // callback field.
        chooseAvatarDialog.setSelectListener(new ChooseAvatarDialog.AvatarSelectListener() {
            @Override
            public void onSelected(Uri mCurrentPhotoPath) {
                if (callback != null) {
                    callback.onAvatarChosen(mCurrentPhotoPath);
                }
            }
        } );
        // isAdded prevents showing the same fragment twice, which FragmentManager rejects with an
        // exception.
        if (!chooseAvatarDialog.isAdded()) {
            chooseAvatarDialog.show(getFragmentManager(), "manage_choose");
        }
    }


    /**
     * Receives the outcome: onRemoveAvatar for removal, or onAvatarChosen with the picked image
     * Uri.
     */
    public interface AvatarCallback {
        void onRemoveAvatar();

        void onAvatarChosen(Uri avatarPath);
    }
}
