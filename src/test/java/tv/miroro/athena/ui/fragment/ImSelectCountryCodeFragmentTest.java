/*
 * Hosts ImSelectCountryCodeFragment over a local backend, with an HttpClient registered on the
 * Router for the page to load its list through. The test listens on the EventBus for the IdHolder
 * a tap posts. The list fills asynchronously, so the test waits for it before reading rows, then
 * taps one and checks the posted code and that the activity finishes.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.ui.Session;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IdHolder;
import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.rxjava.annotation.Subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The country code page lists the server's area codes; a tap posts the chosen code and closes
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSelectCountryCodeFragmentTest {
    /**
     * Holds the codes delivered to onCode. JUnit makes a new instance for each test, so this list
     * starts empty in each.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
        // as KasUtil.registerComponents does
        Router.getInstance().register(HttpClient.class, new HttpClient());
        Backend.start(0, 0);
        // Registered before the page opens so the post from a tap is not missed. tearDown
        // unregisters, so later tests' posts stop arriving here.
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
        Backend.stop();
    }

    @Subscribe
    public void onCode(IdHolder holder) {
        codes.add(holder.value);
    }

    @Test
    public void listsCodesAndPostsTheChosenOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ImSelectCountryCodeFragment.newInstance()).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Waits until the asynchronously loaded list reaches the adapter.
        Session.until(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // The list is measured and laid out first, so the holder for position 1 exists.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("中国香港", ((TextView) row.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("+852", ((TextView) row.findViewById(R.id.tv_country_code)).getText().toString());

        row.performClick();
        // Runs the main-thread work the click queued, so the event and the finish have happened
        // before the checks. The code arrives as the number 852, without the plus sign.
        ShadowLooper.idleMainLooper();
        assertEquals(1, codes.size());
        assertEquals(852, (int) codes.get(0));
        assertTrue(activity.isFinishing());
    }
}
