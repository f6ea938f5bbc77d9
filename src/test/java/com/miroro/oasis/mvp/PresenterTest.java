package com.miroro.oasis.mvp;

import android.content.Context;

import com.miroro.oasis.mvp.contract.LikeContract;
import com.miroro.oasis.mvp.presenter.DynamicItemPresenter;
import com.miroro.oasis.myhttp.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Presenters through MyHttpManager and a server on 127.0.0.1: what reaches the view on success,
 * on an error answer, and after the view is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresenterTest {
    private ApiServer server;
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Records what the presenter tells the view. */
    private class RowView implements LikeContract.View2 {
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void showLoading() { calls.add("loading"); }
        public void hideLoading() { calls.add("hide"); }
        public void showLikeResult(int position, long likes) { calls.add("liked " + position + " " + likes); }
        public void showLikeState(int position) { calls.add("followed " + position); }
        public void showFollowResult(int position, long likes) { calls.add("unliked " + position + " " + likes); }
        public void showBlockResult(int position) { calls.add("deleted " + position); }
        public void showReportResult(int position) { calls.add("unfollowed " + position); }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rowActionsReportTheirRowToTheView() throws Exception {
        server.answers.put("/api/timeline/admire.htm", "{\"code\":0,\"data\":12}");
        DynamicItemPresenter presenter = new DynamicItemPresenter();
        presenter.attachView(new RowView());
        presenter.follow(5, 3);
        ApiServer.await(() -> calls.contains("followed 3"));
        presenter.like(9, 4);
        ApiServer.await(() -> calls.contains("liked 4 12"));
        assertEquals(List.of("loading", "hide", "followed 3", "loading", "hide", "liked 4 12"), calls);
    }

    @Test
    public void errorAnswerOnlyHidesTheLoading() throws Exception {
        server.answers.put("/api/timeline/remove.htm", "{\"code\":403,\"message\":\"无权删除\"}");
        DynamicItemPresenter presenter = new DynamicItemPresenter();
        presenter.attachView(new RowView());
        presenter.deleteDynamic(9, 2);
        ApiServer.await(() -> calls.contains("hide"));
        assertEquals(List.of("loading", "hide"), calls);
    }

    @Test
    public void detachedViewGetsNothing() throws Exception {
        DynamicItemPresenter presenter = new DynamicItemPresenter();
        presenter.attachView(new RowView());
        presenter.unfollow(5, 1);
        presenter.detachView();
        ApiServer.await(() -> false, 500);
        assertEquals(List.of("loading"), calls);
    }
}
