/*
 * Drives the add-friend screen against the in-process backend. One user gets a nickname through
 * the profile API, a second user becomes the app's login, and the search field is fed text plus
 * the keyboard's search action. The list is then checked for exactly one match, and later for no
 * rows and the not-found toast.
 */
package com.miroro.oasis.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Add friend: the search key on the keyboard lists the users whose nickname holds the text; none found says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class AddFriendActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void searchListsMatchingUsers() throws Exception {
        // Only this user's token is kept. The next Session.login replaces the saved user, so the
        // screen searches as the second user.
        String other = Session.login("13900004001").getString("token");
        Session.call(Session.api("api/profile/update.htm"), "field=nickname&value=小橘子猫", other);
        Session.login("13900004002");
        AddFriendActivity screen = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText search = screen.findViewById(R.id.et_search);
        RecyclerView list = screen.findViewById(R.id.cv_find_user);

        // The text is part of the nickname set above, so the search has to match by substring to
        // find that user.
        search.setText("橘子");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Session.until(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        Session.assertOnScreen(list.getChildAt(0).findViewById(R.id.cl_container));
        assertEquals("小橘子猫", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nick_name)).getText().toString());

        search.setText("没有这个人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast marks that the second answer has arrived. Only then is the list checked, since
        // the row from the first search was still there before.
        Session.until(() -> screen.getString(R.string.no_find_user_toast).equals(Session.lastToast()));
        assertEquals(0, list.getChildCount());
    }
}
