/*
 * Collects a feedback text and up to four uploaded pictures, then submits them in one request. The
 * picture list is kept in the adapter's own data list, where a null entry is the trailing "add
 * picture" slot. A picked image goes from the chooser dialog to the upload component; its file id
 * and url are then inserted before that slot. Deleting a picture restores the slot when the list
 * is full. On submit, the non-null entries' file ids are joined and sent with the text, and the
 * activity finishes on success.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.bean.UploadImageBean;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.ChooseAvatarDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.internal.core.utils.UriUtils;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {

    private TextView tvWordNum;
    private EditText etFeedback;
    private TextView tvPictureNum;
    private RecyclerView rvPictures;
    /**
     * Its data list holds the uploaded pictures followed by at most one null "add" slot, with no
     * more than four entries in all.
     */
    private CommonRecyclerViewAdapter<UploadImageBean> pictureAdapter;
    private Button btnSubmit;
    private ChooseAvatarDialog avatarDialog;

    /**
     * Tracks the submit request so that onPause can dispose it once the activity is finishing.
     */
    private CompositeDisposable submitDisposables = new CompositeDisposable();

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initViews() {
        tvWordNum = findViewById(R.id.tv_feedback_text_word_num);
        etFeedback = findViewById(R.id.et_feedback_text);
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 120, e.g. "37/120"; nothing in this watcher
                // stops typing past that count.
                tvWordNum.setText(s.length() + "/120");
                // Submitting is allowed only while the text is non-empty.
                btnSubmit.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvPictureNum = findViewById(R.id.tv_feedback_picture_num);
        rvPictures = findViewById(R.id.rv_feedback_picture_list);
        rvPictures.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pictureAdapter = new CommonRecyclerViewAdapter<UploadImageBean>(R.layout.item_feedback_picture,
                null) {
            @Override
            public void bindItem(ViewHolder holder, UploadImageBean itemData) {
                FrescoThumbnailView fivPicture = (FrescoThumbnailView) holder.getView(R.id.fiv_feedback_picture);
                ImageView ivDelete = (ImageView) holder.getView(R.id.iv_feedback_picture_delete);
                if (itemData == null) {
                    // the empty slot is the "add picture" button
                    fivPicture.loadResource(R.drawable.ic_feedback_picture_add);
                    fivPicture.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            showPictureChooser();
                        }
                    });
                    ivDelete.setVisibility(View.GONE);
                } else {
                    fivPicture.loadImage(itemData.getUrl(),0);
                    // Clears any "add" click listener left over from a view holder recycled from
                    // the empty slot.
                    fivPicture.setOnClickListener(null);
                    ivDelete.setVisibility(View.VISIBLE);
                    ivDelete.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // The position is read when the delete icon is tapped rather than at
                            // bind time, so it stays correct after earlier items were removed.
                            confirmDeletePicture(holder.getAdapterPosition());
                        }
                    });
                }
            }
        };
        // Seeds the list with the single "add" slot, so a fresh screen shows only the add button.
        pictureAdapter.getData().add(null);
        rvPictures.setAdapter(pictureAdapter);
        btnSubmit = findViewById(R.id.btn_feedback_submit);
        btnSubmit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                List<UploadImageBean> dataList = pictureAdapter.getData();
                StringBuilder builder = new StringBuilder();
                // Builds a comma-separated id string with a trailing comma, e.g. "f1,f2,"; with no
                // pictures it sends an empty string.
                for (UploadImageBean itemData : dataList){
                    // Skips the null "add" slot, which is present whenever fewer than four
                    // pictures are attached.
                    if (null == itemData)continue;
                    builder.append(itemData.getFid());
                    builder.append(",");
                }
                MyHttpManager.getInstance().submitFeedbackContent(submitDisposables, etFeedback.getText().toString(),
                        builder.toString(), new HttpCallback() {
                    @Override
                    public void onSuccess(String url, JSONObject object) {
                        ToastUtils.show(FeedbackActivity.this, getString(R.string.feedback_submit_success));
                        finish();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        ToastUtils.show(FeedbackActivity.this, msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing only when finishing keeps a pending submit alive across a plain pause; the
        // field is nulled afterwards, so the check against null guards any later call.
        if (isFinishing() && submitDisposables != null && !submitDisposables.isDisposed()) {
            submitDisposables.dispose();
            this.submitDisposables = null;
        }
    }

    /**
     * Reuses the cached dialog if one exists but sets a fresh listener every time; the isAdded
     * check stops the same fragment from being shown twice.
     */
    private void showPictureChooser(){
        if (avatarDialog == null) {
            avatarDialog = ChooseAvatarDialog.newInstance(context.getString(R.string.image),
                    false);
        }
        avatarDialog.setSelectListener(new ChooseAvatarDialog.AvatarSelectFailListener() {
            @Override
            public void onFailure() {

                dismissPictureChooser();
            }

            @Override
            public void onSelected(Uri selectUri) {
                uploadPicture(selectUri);
                dismissPictureChooser();
            }
        });
        if (!avatarDialog.isAdded()) {
            avatarDialog.show(getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Nulling the field after dismissal makes the next showPictureChooser build a new dialog
     * instance.
     */
    private void dismissPictureChooser(){
        if (avatarDialog != null) {
            avatarDialog.dismissAllowingStateLoss();
            avatarDialog = null;
        }
    }

    /**
     * Resolves the picked Uri to a local file path and stops with a toast if there is no path or
     * no file at that path.
     */
    private void uploadPicture(Uri imageUri){
        String path = UriUtils.getPath(context, imageUri);
        if (path == null) {
            ToastUtils.showRes(context, R.string.update_userinfo_failed);
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showRes(context, R.string.update_userinfo_failed);
            return;
        }
        showProgressDialog();
        UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
        if (null != uploadComponent) {
            // The upload is sent from a new File built from the same path that was checked above.
            uploadComponent.uploadFile(5, "jpg", new File(path), new UploadComponent.UploadCallback() {
                @Override
                public void onSuccess(UploadComponent.UploadResult result) {
                    hideProgressDialog();
                    LogUtils.debug(tag, "upload fid=" + result.fileId);
                    UploadImageBean imageBean = new UploadImageBean(result.fileId, result.url);
                    // insert before the trailing "add" slot; at four pictures the slot is dropped
                    pictureAdapter.getData().add(pictureAdapter.getItemCount() - 1, imageBean);
                    if (pictureAdapter.getItemCount() > 4) {
                        pictureAdapter.getData().remove(pictureAdapter.getItemCount() - 1);
                        tvPictureNum.setText("4/4");
                    } else {
                        tvPictureNum.setText((pictureAdapter.getItemCount() - 1) + "/4");
                    }
                    pictureAdapter.notifyDataSetChanged();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable Throwable t) {
                    // A failed upload only hides the progress dialog; the list and the counter
                    // stay unchanged.
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Asks for confirmation with an option dialog that reads its texts from a serialized
     * OptionTipsInfo under the "optiontipsinfo" argument, and removes the picture at the given
     * position only on yes.
     */
    private void confirmDeletePicture(final int position){
        OptionTipsInfo tipsInfo = new OptionTipsInfo();
        tipsInfo.setContent(getResources().getString(R.string.feedback_picture_delete_confirm_tip));
        tipsInfo.setYesText(getResources().getString(R.string.dialog_tip_confirm));
        tipsInfo.setNoText(getResources().getString(R.string.dialog_tip_cancel));
        OptionTipsDialog tipsDialog = new OptionTipsDialog();
        tipsDialog.setListener(new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                // list was full without an "add" slot, so bring it back
                if (pictureAdapter.getItemCount() >= 4 && pictureAdapter.getItem(pictureAdapter.getItemCount() - 1) != null) {
                    // Appending the slot first keeps the removal index valid. Example: [a, b, c,
                    // d] with position 1 becomes [a, b, c, d, null], then [a, c, d, null], and the
                    // label shows "3/4". With three pictures the last item is already null, so
                    // nothing is added.
                    pictureAdapter.getData().add(null);
                }
                pictureAdapter.getData().remove(position);
                pictureAdapter.notifyDataSetChanged();
                tvPictureNum.setText((pictureAdapter.getItemCount() - 1) + "/4");
            }

            @Override
            public void onNo() {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("optiontipsinfo", tipsInfo);
        tipsDialog.setArguments(bundle);
        tipsDialog.showDialog(getSupportFragmentManager());
    }
}
