/*
 * Bottom dialog for reporting the user whose id arrives in the "uid" argument. It asks
 * AccountPresenter for the report options and for the report itself, each under a message name;
 * the presenter answers through onMessage with the same name, which fills the option list or
 * closes the dialog with a toast. Proof images are picked through ChooseAvatarDialog, uploaded
 * with the router's UploadComponent and kept in imageList. That list backs a grid whose last cell
 * is a "PLUS_IMAGE" placeholder while fewer than maxImageCount images are present. Submitting
 * needs at least one image and sends the selected option id, the uid and the uploaded file ids.
 */
package com.miroro.oasis.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.ReportOption;
import com.miroro.oasis.bean.UploadImageBean;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import com.miroro.zues.widget.adapterview.abslistview.KasGridView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.internal.core.utils.UriUtils;

public class ReportUserDialog extends BaseDialog {
    private ImageView closeView;
    private ReportOptionAdapter reportAdapter;

    private AccountPresenter presenter;
    private List<ReportOption> reportOptions;

    private TextView imageCountView;

    /**
     * Stays 0 when no arguments are given or they hold no "uid".
     */
    private long reportedUid;

    /**
     * Created on first use and set to null after each dismissal, so the next pick gets a fresh
     * instance.
     */
    private ChooseAvatarDialog chooseAvatarDialog;

    private CommonAdapter<UploadImageBean> imageAdapter;
    private KasGridView imageGridView;
    // The "PLUS_IMAGE" entry is the placeholder cell used to add a new picture
    private List<UploadImageBean> imageList = new ArrayList<>();
    /**
     * Caps the uploaded images; at this count addImage drops the placeholder cell from imageList.
     */
    private int maxImageCount = 3;
    private int selectedImageIndex;

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_report_user;
    }

    @Override
    public void onMessage(String msgName, Object data) {
        // These names match the ones passed to the presenter in initViews and onSubmitClick.
        if ("getReportCandidates".equals(msgName)) {
            // Options that arrive after the dialog is dismissed are dropped.
            if (isDismissed()) {
                return;
            }
            // The adapter reads reportOptions directly, so replacing the field and notifying is
            // enough to show them.
            reportOptions = (List<ReportOption>) data;
            reportAdapter.notifyDataSetChanged();
        } else if ("reportUser".equals(msgName)) {
            dismiss();
            ToastUtils.showRes(getContext(), R.string.menu_report_toast);
        }
    }

    @Override
    public void initViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reportedUid = bundle.getLong("uid");
        }

        imageCountView = rootView.findViewById(R.id.tv_image_count);

        closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(v -> onCloseClick(v));

        TextView submitView = rootView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(v -> onSubmitClick(v));

        reportAdapter = new ReportOptionAdapter();
        RecyclerView reportListView = rootView.findViewById(R.id.rv_report_content);
        reportListView.setLayoutManager(new LinearLayoutManager(getContext()));
        reportListView.setAdapter(reportAdapter);

        presenter = new AccountPresenter(this);
        presenter.loadReportOptions("getReportCandidates");

        imageGridView = rootView.findViewById(R.id.gv_image_proof);
        setupImageGrid();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onSubmitClick(View v) {
        // imageList holds only the placeholder when nothing has been uploaded, so a size of 1
        // means no proof image.
        if (imageList.size() == 1) {
            ToastUtils.showRes(getContext(), R.string.report_image_proof_toast);
            return;
        }

        // selectedPosition starts at 0, so this also blocks submit while the options have not
        // loaded or the list is empty.
        if (reportOptions == null || reportAdapter.selectedPosition >= reportOptions.size()) {
            return;
        }

        if (presenter != null) {
            // Fids are joined newest first with a trailing comma, since addImage inserts at the
            // front: uploads with fids 11 then 22 give "22,11,".
            StringBuffer fidsBuffer = new StringBuffer();
            for (UploadImageBean bean : imageList) {
                if (!bean.getUrl().equals("PLUS_IMAGE")) {
                    fidsBuffer.append(bean.getFid() + ",");
                }
            }
            presenter.reportUser("reportUser", reportAdapter.getSelectedId(), reportedUid, fidsBuffer.toString());
        }
    }

    private void setupImageGrid() {
        // Runs from initViews; each call appends another placeholder to imageList.
        imageList.add(new UploadImageBean(0L, "PLUS_IMAGE"));

        if (imageAdapter == null) {
            imageAdapter = new CommonAdapter<UploadImageBean>(getContext(), imageList, R.layout.item_report_image_proof) {
                @Override
                public void convert(CommonAdapter.ViewHolder holder, UploadImageBean item) {
                    FrescoThumbnailView imageView = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                    ImageView addView = (ImageView) holder.getView(R.id.iv_add);
                    ImageView deleteView = (ImageView) holder.getView(R.id.iv_delete);
                    deleteView.setOnClickListener(v -> onDeleteClick(item, v));

                    // The placeholder shows the add icon in place of a thumbnail; other items load
                    // their uploaded url.
                    if (item.getUrl().equals("PLUS_IMAGE")) {
                        addView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    } else {
                        addView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.loadImage(item.getUrl(), R.drawable.default_img);
                    }
                }

                private void onDeleteClick(UploadImageBean item, View v) {
                    // Taps on the placeholder's delete icon are ignored, so the add cell cannot be
                    // removed.
                    if (!item.getUrl().equals("PLUS_IMAGE")) {
                        removeImage(item);
                    }
                }
            };
        }

        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemClickListener((parent, view, position, id) -> onImageItemClick(parent, view, position, id));
        imageAdapter.notifyDataSetChanged();
    }

    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the placeholder cell opens the chooser; a tap on an uploaded image just records its
        // index.
        this.selectedImageIndex = position;
        UploadImageBean image = imageList.get(position);
        if (image.getUrl().equals("PLUS_IMAGE")) {
            openImageChooser();
        }
    }

    private void openImageChooser() {
        if (chooseAvatarDialog == null) {
            chooseAvatarDialog = ChooseAvatarDialog.newInstance(context.getString(R.string.image), true);
        }

        // The listener is set again on every open, including on a reused instance.
        chooseAvatarDialog.setSelectListener(uri -> onImagePicked(uri));

        // isAdded keeps the same fragment from being shown twice when the add cell is tapped while
        // it is open.
        if (!chooseAvatarDialog.isAdded()) {
            chooseAvatarDialog.show(getFragmentManager(), "choose");
        }
    }

    private void onImagePicked(Uri uri) {
        uploadImage(uri);
    }

    private void dismissImageChooser() {
        if (chooseAvatarDialog != null) {
            chooseAvatarDialog.dismissAllowingStateLoss();
            chooseAvatarDialog = null;
        }
    }

    private void uploadImage(Uri uri) {
        // A uri that resolves to no path, or to a file that does not exist, falls through to the
        // failure toast below.
        String path = UriUtils.getPath(context, uri);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                // The chooser is closed only once a usable file is found; on failure it is left as
                // it was.
                dismissImageChooser();

                showProgress(tag);
                UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
                uploadComponent.uploadFile(5, "jpg", file, new UploadComponent.UploadCallback() {
                    @Override
                    public void onSuccess(UploadComponent.UploadResult result) {
                        hideProgress();
                        LogUtils.debug(tag, "upload fid=" + result.fileId);
                        // The fileId kept here is what onSubmitClick later sends as image proof.
                        UploadImageBean imageBean = new UploadImageBean(result.fileId, result.url);
                        addImage(imageBean);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable Throwable errorThrowable) {
                        // A failed upload only hides the progress; imageList is unchanged and no
                        // message is shown.
                        hideProgress();
                    }

                    @Override
                    public void onFinish() {

                    }
                });

                return;
            }
        }

        ToastUtils.showRes(context, R.string.update_userinfo_failed);
    }

    private void updateImageCount() {
        int count = 0;
        for (UploadImageBean bean : imageList) {
            if (!bean.getUrl().equals("PLUS_IMAGE")) {
                count++;
            }
        }
        imageCountView.setText(count + "/" + maxImageCount);
    }

    private void addImage(UploadImageBean uploadImageBean) {
        // New images go to the front, so the placeholder stays last. With [B, A, +], adding C
        // gives [C, B, A, +]; size 4 exceeds 3, so index 3, the placeholder, is removed.
        imageList.add(0, uploadImageBean);
        if (imageList.size() > maxImageCount) {
            imageList.remove(maxImageCount);
        }

        imageAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    private void removeImage(UploadImageBean item) {
        // Removing one of three images leaves no placeholder, so one is appended: [C, B, A] minus
        // B gives [C, A, +]. When the last entry is already the placeholder, nothing is added.
        imageList.remove(item);

        UploadImageBean lastImageBean = imageList.get(imageList.size() - 1);
        if (!lastImageBean.getUrl().equals("PLUS_IMAGE")) {
            imageList.add(new UploadImageBean(0L, "PLUS_IMAGE"));
        }

        imageAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result delivered here closes the chooser and clears the reference.
        dismissImageChooser();
    }

    private class ReportOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Defaults to 0, so the first option counts as selected before any tap.
         */
        private int selectedPosition;

        public int getSelectedId() {
            // Callers must check selectedPosition against reportOptions first, as onSubmitClick
            // does.
            return reportOptions.get(selectedPosition).getId();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_report_content, parent, false);
            return new OptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder vh = (OptionViewHolder) holder;
            vh.contentView.setText(reportOptions.get(position).getContent());
            // The bound position is captured in the click lambda; a tap stores it and redraws
            // every row so the old check mark is cleared.
            vh.contentView.setOnClickListener(v -> onOptionClick(position, v));

            if (position == this.selectedPosition) {
                vh.checkView.setSelected(true);
            } else {
                vh.checkView.setSelected(false);
            }
        }

        private void onOptionClick(int position, View v) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reports no rows until onMessage has delivered the options.
            if (reportOptions != null) {
                return reportOptions.size();
            }
            return 0;
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView contentView;
            ImageView checkView;

            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.tv_report_item);
                checkView = itemView.findViewById(R.id.iv_check);
            }
        }
    }
}
