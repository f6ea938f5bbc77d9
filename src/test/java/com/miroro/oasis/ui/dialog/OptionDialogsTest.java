/*
 * Drives the two option dialogs inside a Robolectric FragmentActivity. Each test shows a dialog
 * under the tag dialog, runs the main looper, taps views found by id in the dialog's window, then
 * checks the strings the listener appended to calls and checks isDismissed. The third test builds
 * its activity through a controller, recreates it and looks the fragment up by the same tag in the
 * new activity.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miroro.oasis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The option dialogs hand the user's choice to their listener and close; one that is open when its screen is made
 * again shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionDialogsTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list; the order
     * of entries is the order of the callbacks.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    @Test
    public void optionsSelectDialogReportsTheTappedOptionAndCloses() {
        OptionsSelectDialog dialog = new OptionsSelectDialog();
        dialog.setOptions("删除", "举报");
        dialog.setListener(new OptionsSelectDialog.SelectDialogListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onOptionSelected(int position) {
                calls.add("option " + position);
            }
        });
        show(dialog);
        LinearLayout options = dialog.getDialog().findViewById(R.id.ll_options_container);
        // There is one row for each option given to setOptions, so two here.
        assertEquals(2, options.getChildCount());
        // Tapping the row at index 1 must call onOptionSelected(1) and nothing else; a cancel
        // entry would break the list check.
        options.getChildAt(1).performClick();
        idle();
        assertEquals(List.of("option 1"), calls);
        assertTrue(dialog.isDismissed());
    }

    @Test
    public void optionEditDialogConfirmsTheTextForItsObjectAndRefusesOverlongText() {
        // The argument to newInstance comes back as editObject in onConfirm.
        OptionEditDialog dialog = OptionEditDialog.newInstance("nickname");
        dialog.setListener(new OptionEditDialog.EditDialogListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onConfirm(String editObject, String newContent) {
                calls.add(editObject + "=" + newContent);
            }
        });
        show(dialog);
        EditText name = dialog.getDialog().findViewById(R.id.et_name);
        name.setText("小明");
        // Over the 12 display units the edit is reverted to the last accepted text.
        name.setText("小明小明小明小明小明小明小明");
        assertEquals("小明", name.getText().toString());
        // tv_yes is the confirm button, and onConfirm receives the text left in the field.
        dialog.getDialog().findViewById(R.id.tv_yes).performClick();
        idle();
        assertEquals(List.of("nickname=小明"), calls);
        assertTrue(dialog.isDismissed());
    }

    @Test
    public void openDialogShowsAgainWhenItsScreenIsRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        // Setting the field first makes show use the controller's activity; this dialog has no
        // options and no listener.
        show(new OptionsSelectDialog());
        // recreate destroys the activity and builds a new one from its saved state; the dialog
        // fragment must come back under the same tag and show its dialog again.
        screen.recreate();
        idle();
        OptionsSelectDialog again = (OptionsSelectDialog) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(again.getDialog().isShowing());
    }

    private void show(android.support.v4.app.DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
