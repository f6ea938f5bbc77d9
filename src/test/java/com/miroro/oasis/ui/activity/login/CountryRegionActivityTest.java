/*
 * Checks the country picker both as a source of results and as a layout. The forgot-password
 * screen starts it for a result, the search narrows the list, and a tap on the single match
 * finishes the picker. Robolectric does not deliver results between separately built activities,
 * so the picker's result code and intent are fed back into the caller by hand. The caller must
 * then show the code that came back.
 */
package com.miroro.oasis.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.widget.SideSlideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Country picker: the country found by name goes back to the caller, which shows its calling code; the letter bar
 * fits the letters found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class CountryRegionActivityTest {

    @Test
    public void searchedCountryCodeGoesBackToCaller() throws Exception {
        ForgotPwdActivity caller = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        caller.findViewById(R.id.ll_select_country).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        // visible() attaches the window so views are laid out; without it the letter bar's height
        // and the list's child count would stay zero.
        CountryRegionActivity picker = Robolectric.buildActivity(CountryRegionActivity.class, pick.intent).setup().visible().get();
        SideSlideBar letters = picker.findViewById(R.id.slidebar_country);
        // This is the height with every letter present, the baseline the shrunk bar is compared
        // against after the search.
        int allLetters = letters.getHeight();
        ((EditText) picker.findViewById(R.id.et_country_search)).setText("日本");
        RecyclerView list = picker.findViewById(R.id.rv_country_list);
        Session.until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // the letter bar is measured again for the one letter left
        Session.until(() -> letters.getHeight() > 0 && letters.getHeight() < allLetters);
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity result = shadowOf(picker);
        // Passing pick.intent matches the request the caller made, so the caller's result handler
        // sees its own request.
        shadowOf(caller).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
        assertEquals("81", ((TextView) caller.findViewById(R.id.tv_country_code)).getText().toString());
    }
}
