package com.miroro.zues;

import android.app.Application;

import com.miroro.zues.widget.edittext.PaypwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The code is handed over once every box is filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaypwdEditTextTest {
    @Test
    public void fullCodeIsReportedOnce() {
        PaypwdEditText input = new PaypwdEditText(RuntimeEnvironment.getApplication());
        input.initStyle(R.drawable.zues_ic_edit, 4, 0.33f, R.color.zues_text_title, R.color.zues_text_title, 20);
        final List<String> events = new ArrayList<>();
        input.setOnInputListener(new PaypwdEditText.OnInputListener() {
            @Override
            public void onInputComplete(String str) {
                events.add(str);
            }

            @Override
            public void onInputIncomplete() {
                events.add("-");
            }
        });
        input.getEditText().setText("123");
        input.getEditText().append("4");
        input.getEditText().append("5");
        assertEquals("[-, 1234]", events.toString());
    }
}
