/*
 * Drives the detail screen for one timeline entry. It loads the entry and its comments, adds text
 * or audio comments, deletes the entry or a comment, likes or unlikes it, and follows the author.
 * Most methods send one MyHttpManager request through an ApiResponseHandler bound to this
 * presenter. Every method that changes state calls showLoading first and hideLoading in both
 * outcomes, while the two load methods skip the indicator. An audio comment first uploads its file
 * through the shared upload component, and only then sends the comment request.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.DynamicCommentsResponse;
import com.miroro.oasis.bean.DynamicBeans.DynamicDetailResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DynamicDetailContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;

public class DynamicDetailPresenter extends DynamicDetailContract.Presenter {

    /**
     * Obtained from the router when the presenter is constructed; only addAudioComment uses it.
     */
    private UploadComponent uploadService = Router.getInstance().getComponent(UploadComponent.class);

    @Override
    public void deleteDynamic(long dynamicTimelineId) {
        view.showLoading();
        // On success the response body is ignored and the view only gets showDynamicDeleted.
        MyHttpManager.getInstance().removeTimeline(dynamicTimelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showDynamicDeleted();
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                // The server message is shown as given; no view method reports that the delete
                // failed.
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void loadDynamicDetail(long dynamicTimelineId) {
        MyHttpManager.getInstance().getTimelineDetail(dynamicTimelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                // The whole response text is parsed. A null result or a null data payload is
                // reported through onError with code 0 and does not reach the view.
                DynamicDetailResponse commentsResponse = JsonUtils.fromJson(result, DynamicDetailResponse.class);
                if (commentsResponse != null && commentsResponse.getData() != null) {
                    view.showDynamicDetail(commentsResponse.getData());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int error, String message) {
                // Request failures are only toasted; no view method is called, so the view keeps
                // whatever it showed before.
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void loadComments(final long dynamicTimelineId, int pageSize, String key) {
        // pageSize and key are passed through unchanged. As in loadDynamicDetail, no loading indicator
        // is shown.
        MyHttpManager.getInstance().getTimelineComments(dynamicTimelineId, pageSize, key, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                // As in loadDynamicDetail, the raw result string is parsed rather than the data
                // object the handler supplies.
                DynamicCommentsResponse commentsResponse = JsonUtils.fromJson(result, DynamicCommentsResponse.class);
                if (commentsResponse != null && commentsResponse.getData() != null) {
                    // The count is read from the same data object as the list, so both come from
                    // one response.
                    view.showComments(commentsResponse.getData(), commentsResponse.getData().getCount());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int error, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void addTextComment(final long dynamicTimelineId, String textContent, long parentCommentId) {
        view.showLoading();
        // textContent and parentCommentId are sent unchanged, and the response body is not read.
        MyHttpManager.getInstance().addTimelineTextComment(dynamicTimelineId, textContent, parentCommentId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // Text and audio comments both end in this same showCommentAdded call.
                view.showCommentAdded();
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void addAudioComment(final long dynamicTimelineId, String audioPath, int duration, final long parentCommentId) {
        view.showLoading();
        // The indicator shown above stays up through both the upload and the comment request. It
        // is hidden at whichever stage ends the chain. The upload arguments match those used for
        // score audio.
        uploadService.uploadFile(8, "mp3", new File(audioPath), new UploadComponent.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                // The upload's numeric fileId is sent as a string with duration and
                // parentCommentId. The handler is built with DynamicDetailPresenter.this because a
                // bare this here would be the upload callback.
                MyHttpManager.getInstance().addTimelineAudioComment(
                        dynamicTimelineId,
                        String.valueOf(result.fileId),
                        duration,
                        parentCommentId,
                        new ApiResponseHandler(DynamicDetailPresenter.this) {
                            @Override
                            public void onSuccess(String result, JSONObject data) {
                                view.hideLoading();
                                // The comment response body is not read, so showCommentAdded gets
                                // no new comment data. The local file at audioPath is left in
                                // place.
                                view.showCommentAdded();
                            }

                            @Override
                            public void onFailure(int error, String message) {
                                view.hideLoading();
                                ToastUtils.show(view.getContext(), message);
                            }
                        });
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable Throwable throwable) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), view.getContext().getString(R.string.upload_error_tip));
            }
        });
    }

    @Override
    public void followAuthor(long userId) {
        view.showLoading();
        // The response body is not read. Like onUserUnsubscribed below, onUserSubscribed carries
        // no server data.
        MyHttpManager.getInstance().subscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.onUserSubscribed();
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void unfollowAuthor(long userId) {
        view.showLoading();
        MyHttpManager.getInstance().unsubscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.onUserUnsubscribed();
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void likeDynamic(long dynamicTimelineId) {
        view.showLoading();
        // Here data is the parsed response object, and only its "data" field is used; a response
        // of {"data": 12} passes 12 to showLiked.
        MyHttpManager.getInstance().admireTimeline(dynamicTimelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showLiked(data.optLong("data"));
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void unlikeDynamic(long dynamicTimelineId) {
        view.showLoading();
        // Mirrors likeDynamic but calls cancelAdmireTimeline, and the number under "data" goes to
        // showUnliked.
        MyHttpManager.getInstance().cancelAdmireTimeline(dynamicTimelineId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // As in showLiked above, a missing or non-numeric "data" reaches the view as 0.
                view.showUnliked(data.optLong("data"));
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void deleteComment(long dynamicTimelineId, long commentId, final int position) {
        view.showLoading();
        // Sends deleteComment, and position is handed back unchanged to showCommentDeleted.
        MyHttpManager.getInstance().deleteComment(dynamicTimelineId, commentId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                // Only position goes back to the view; dynamicTimelineId and commentId are used
                // only for the request.
                view.hideLoading();
                view.showCommentDeleted(position);
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

}
