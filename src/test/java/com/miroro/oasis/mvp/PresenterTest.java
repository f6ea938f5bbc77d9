package com.miroro.oasis.mvp;

import android.content.Context;

import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.mvp.contract.LikeContract;
import com.miroro.oasis.mvp.presenter.DynamicItemPresenter;
import com.miroro.oasis.ui.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * A feed row's actions against the stand-in: each answer reaches the view with the row that asked; once the view
 * is gone it hears nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class PresenterTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Records what the presenter tells the view. */
    private class RowView implements LikeContract.View2 {
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void showLoading() { calls.add("loading"); }
        public void hideLoading() { calls.add("hide"); }
        public void showLikeResult(int position, long likes) { calls.add("liked " + position + " " + likes); }
        public void showFollowResult(int position) { calls.add("followed " + position); }
        public void showUnlikeResult(int position, long likes) { calls.add("unliked " + position + " " + likes); }
        public void showDeleteResult(int position) { calls.add("deleted " + position); }
        public void showUnfollowResult(int position) { calls.add("unfollowed " + position); }
    }

    /** Pumps the main looper until the view has heard n calls. */
    private void await(int n) throws Exception {
        Session.until(() -> calls.size() >= n);
    }

    @Test
    public void rowActionsReportTheirRowUntilTheViewIsGone() throws Exception {
        String writer = Session.login("13900009101").getString("token");
        long author = Session.call(Session.api("api/profile/info.htm"), null, writer).getJSONObject("data")
                .getJSONObject("user").getLong("uid");
        long post = Session.call(Session.api("api/timeline/add.htm"), "content=hi&style=0", writer)
                .getJSONObject("data").getLong("id");
        String reader = Session.login("13900009102").getString("token");
        DynamicItemPresenter presenter = new DynamicItemPresenter();
        presenter.attachView(new RowView());
        presenter.follow(author, 3);
        await(3);
        presenter.like(post, 4);
        await(6);
        assertEquals(List.of("loading", "hide", "followed 3", "loading", "hide", "liked 4 1"), calls);

        presenter.unfollow(author, 1);
        presenter.detachView();
        // the stand-in has served the unfollow once the reader follows nobody; a later row's answer comes after it
        Session.until(() -> Session.call(Session.api("api/profile/center.htm"), null, reader).getJSONObject("data")
                .getInt("subscribeCount") == 0);
        DynamicItemPresenter later = new DynamicItemPresenter();
        later.attachView(new RowView());
        later.follow(author, 9);
        await(10);
        assertEquals(List.of("loading", "loading", "hide", "followed 9"), calls.subList(6, calls.size()));
    }
}
