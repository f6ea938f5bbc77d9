/*
 * Shows an album as a four-column grid of image and video thumbnails, loaded page by page from a
 * presenter that takes a page size and a breakpoint cursor. Loads start from initData, from the
 * scroll listener, or from refreshAlbums after bus events; each sets loading before calling the
 * presenter, and only showAlbumList clears it. showAlbumList replaces the grid when breakpoint is
 * empty and appends otherwise. Tapping a thumbnail opens a gallery preview whose edit action opens
 * a publish screen and whose delete action asks for confirmation, then lets showAlbumItemDeleted
 * remove the row, post the item id and trim the open preview.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.event.LongHolder;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.Stub;
import com.miroro.oasis.bean.AlbumItem;
import com.miroro.oasis.bean.GetAlbumListResponse;
import com.miroro.oasis.bean.ImageInfo;
import com.miroro.oasis.bean.VideoInfo;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.contract.AlbumListContract;
import com.miroro.oasis.mvp.presenter.AlbumListPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.dynamic.DynamicPublishActivity;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DateUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.gallery.GalleryImageItem;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class PersonalAlbumFragment extends BaseMvpFragment<AlbumListContract.Presenter> implements
        AlbumListContract.View2 {

    private View emptyView;
    private RecyclerView albumList;
    private CommonRecyclerViewAdapter<AlbumItem> albumAdapter;

    /**
     * Cleared when a page returns fewer than 20 items, which stops scroll paging; only
     * refreshAlbums sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Guards against overlapping requests: set before each loadAlbumList call and cleared in
     * showAlbumList, so scroll callbacks in between start nothing.
     */
    private boolean loading = false;
    /**
     * Cursor from the last response; while it is null or empty, the next response replaces the
     * list instead of appending to it.
     */
    private String breakpoint;
    private Gallery previewGallery;

    public static PersonalAlbumFragment newInstance() {
        return new PersonalAlbumFragment();
    }

    private void onItemClick(View view, int position) {
        openGallery(position, view, albumAdapter.getData());
    }

    @Override
    protected void initViews() {
        emptyView = findView(R.id.empty_view);
        albumList = (RecyclerView) findView(R.id.rv_album);
        // Four thumbnails per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        albumList.setLayoutManager(layoutManager);
        albumAdapter = new CommonRecyclerViewAdapter<AlbumItem>(R.layout.item_album_list, this::onItemClick) {
            @Override
            public void bindItem(ViewHolder holder, AlbumItem data) {
                FrescoThumbnailView v = (FrescoThumbnailView) holder.getView(R.id.fiv_album_thumbnail);
                // Type 1 is a video, shown with its cover, play icon and duration; any other type
                // is treated as an image and shows its thumbnail with the video overlays hidden.
                if (data.getType() == 1) {
                    // 视频
                    v.loadImage(data.getMeta().getCoverUrl(), R.drawable.default_list_icon);
                    holder.setVisible(true, R.id.iv_video_to_play, R.id.tv_video_duration);
                    holder.setText(R.id.tv_video_duration, DateUtils.format(data.getMeta().getDuration() * 1000, "mm:ss"));
                } else {
                    v.loadImage(data.getMeta().getThumbnail(), R.drawable.default_list_icon);
                    holder.setVisible(false, R.id.iv_video_to_play, R.id.tv_video_duration);
                }
            }
        };
        albumList.setAdapter(albumAdapter);
        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // load the next page when scrolled near the end
                if (!loading && hasMore && lastVisibleItemPosition >= albumAdapter.getItemCount() - 5) {
                    // With 40 items loaded, the next page is requested once the last visible
                    // position reaches 35; loading is set first so the following scroll events
                    // send no duplicate request.
                    loading = true;
                    presenter.loadAlbumList(20, breakpoint);
                }
            }
        });
        // Paired with the unregister in onDestroyView, so bus events reach the fragment only while
        // its views exist.
        EventBus.register(this);
    }

    @Override
    protected void initData() {
        // The first page is requested here only for third-party login; otherwise the grid stays
        // unfilled until refreshAlbums runs. breakpoint is still null, so the response replaces
        // the data.
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            loading = true;
            presenter.loadAlbumList(20, breakpoint);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_album;
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSaveToAlbumSuccess(Stub event) {
        refreshAlbums();
    }

    @Subscribe
    public void onAlbumDelete(LongHolder event) {
        // Linear scan for the first item whose id matches the event value; it stays -1 when the id
        // is not in the list.
        int deletePosition = -1;
        for (int i = 0; i < albumAdapter.getItemCount(); i++) {
            AlbumItem albumItem = albumAdapter.getItem(i);
            if (albumItem != null && albumItem.getId() == event.getValue()) {
                deletePosition = i;
                break;
            }
        }
        if (deletePosition != -1) {
            albumAdapter.getData().remove(deletePosition);
            albumAdapter.notifyItemRemoved(deletePosition);
        }
        // Only the empty view is shown here; the list's own visibility is left as it is.
        if (albumAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onMessageEvent(Envelope event) {
        // Codes 0, 4 and 11 reload the first page; every other code is ignored.
        switch (event.code) {
            case 0:
            case 4:
            case 11:
                refreshAlbums();
                break;
            default:
                break;
        }
    }

    public void refreshAlbums() {
        // Without a view there is nothing to fill, so no request is made.
        if (getView() == null)
            return;

        // Resetting breakpoint to an empty string makes showAlbumList replace the list, and
        // resetting hasMore re-enables scroll paging.
        loading = true;
        hasMore = true;
        breakpoint = "";
        presenter.loadAlbumList(20, breakpoint);
    }

    private void openGallery(final int position, View view, final List<AlbumItem> items) {
        // Gallery entries are built in adapter order, and null items are skipped.
        List galleryItems = new ArrayList<>();
        for (AlbumItem item : items) {
            if (item == null)
                continue;
            // Videos become gallery items of type 2 that do not start playing on their own; images
            // carry only their full-size url.
            if (item.getType() == 1) {
                com.miroro.zues.widget.gallery.GalleryItem v = new com.miroro.zues.widget.gallery.GalleryItem();
                v.setVideoUrl(item.getMeta().getUrl());
                v.setCoverUrl(item.getMeta().getCoverUrl());
                v.setAutoPlay(false);
                v.setType(2);
                galleryItems.add(v);
            } else {
                GalleryImageItem g = new GalleryImageItem();
                g.setUrl(item.getMeta().getUrl());
                galleryItems.add(g);
            }
        }
        Gallery.ActionListener actionListener = new Gallery.ActionListener() {
            @Override
            public void onEdit(@NonNull Gallery g, int position) {
                // The gallery position is used directly as an adapter index, and nothing happens
                // when no item is found there.
                AlbumItem albumItem = albumAdapter.getItem(position);
                if (albumItem == null)
                    return;
                if (albumItem.getType() == 1) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setVideoUrl(albumItem.getMeta().getUrl());
                    videoInfo.setVideoFid(albumItem.getFid());
                    videoInfo.setThumbnailUrl(albumItem.getMeta().getCoverUrl());
                    videoInfo.setThumbnailFid(albumItem.getMeta().getCoverFid());
                    videoInfo.setWidth(albumItem.getMeta().getWidth());
                    videoInfo.setHeight(albumItem.getMeta().getHeight());
                    // Duration is scaled by 1000, the same scaling used for the duration label in
                    // bindItem.
                    videoInfo.setDuration(albumItem.getMeta().getDuration() * 1000);
                    videoInfo.setLength(albumItem.getMeta().getSize());
                    DynamicPublishActivity.startWithVideo(PersonalAlbumFragment.this.getActivity(), videoInfo);
                } else {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setFid(albumItem.getFid());
                    imageInfo.setImageUrl(albumItem.getMeta().getUrl());
                    imageInfo.setWidth(albumItem.getMeta().getWidth());
                    imageInfo.setHeight(albumItem.getMeta().getHeight());
                    DynamicPublishActivity.startWithImage(PersonalAlbumFragment.this.getActivity(), imageInfo);
                }
            }

            @Override
            public void onDelete(@NonNull Gallery g, int position) {
                // Kept so showAlbumItemDeleted can remove the entry from the open preview once the delete
                // succeeds.
                previewGallery = g;
                // Nothing happens on cancel; only confirming sends the delete request.
                KasUtil.showOptionTipsDialog(getChildFragmentManager(), "", getString(R.string.album_delete_confirm_tip),
                        getString(R.string.album_delete_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onNo() {
                            }

                            @Override
                            public void onYes() {
                                AlbumItem albumItem = albumAdapter.getItem(position);
                                if (albumItem == null)
                                    return;
                                // The position travels with the request so showAlbumItemDeleted can
                                // remove that same row when the presenter reports success.
                                presenter.deleteAlbumItem(albumItem.getId(), position);
                            }
                        });
            }
        };
        // The preview opens only when the host is one of these two activities; under any other
        // host a tap has no visible effect.
        if (getActivity() instanceof OasisActivity) {
            ((OasisActivity) getActivity()).showGalleryWithCallback(galleryItems, position, view, false, actionListener);
        } else if (getActivity() instanceof PersonalHomepageActivity) {
            ((PersonalHomepageActivity) getActivity()).showGallery(galleryItems, position, view, false, actionListener);
        }
    }

    @Override
    public AlbumListContract.Presenter createPresenter() {
        return new AlbumListPresenter();
    }

    @Override
    public void showAlbumList(GetAlbumListResponse.Data data) {
        // An empty breakpoint marks a first page. For example, after refreshAlbums a response of
        // 20 items replaces the data, while a response of 0 items shows the empty view and hides
        // the list.
        if (TextUtils.isEmpty(breakpoint)) {
            if (data.getItems().size() > 0) {
                emptyView.setVisibility(View.GONE);
                albumList.setVisibility(View.VISIBLE);
                albumAdapter.setData(data.getItems());
            } else {
                emptyView.setVisibility(View.VISIBLE);
                albumList.setVisibility(View.GONE);
            }
        } else {
            // A non-empty breakpoint means a later page, so its items are appended after the
            // existing ones.
            albumAdapter.addData(data.getItems());
        }
        // A short page ends paging: 12 items set hasMore to false. Exactly 20 items keeps paging
        // on, so a final full page is followed by one more request.
        if (data.getItems().size() < 20) {
            hasMore = false;
        }
        // The new cursor is stored before loading is cleared, so the next scroll-triggered load
        // sends the updated breakpoint.
        breakpoint = data.getBreakpoint();
        loading = false;
    }

    @Override
    public void showAlbumItemDeleted(int position) {
        ToastUtils.showRes(getActivity(), R.string.album_delete_success);
        // Positions outside the current list, for example after a refresh shrank it, are ignored
        // apart from the toast.
        if (position >= 0 && position < albumAdapter.getItemCount()) {
            AlbumItem item = albumAdapter.getData().remove(position);
            albumAdapter.notifyItemRemoved(position);
            LongHolder longHolder = new LongHolder(item.getId());
            // Other subscribers learn of the deletion by id. If the bus also delivers this event
            // back to this fragment, onAlbumDelete no longer finds the id, but it still shows the
            // empty view once the list is empty.
            EventBus.post(longHolder);
            if (previewGallery != null) {
                // The preview is trimmed only while it is visible and still showing the deleted
                // position; otherwise it is left unchanged.
                if (previewGallery.getVisibility() == View.VISIBLE && position == previewGallery.getCurrentPosition()) {
                    previewGallery.removeCurrent();
                }
            }
        }
    }
}
