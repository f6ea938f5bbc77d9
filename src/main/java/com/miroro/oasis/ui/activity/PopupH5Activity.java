/*
 * Shows the dialog_tips layout in a full-width window anchored to the bottom of the screen. It
 * loads no data.
 */
package com.miroro.oasis.ui.activity;

import android.view.Gravity;
import android.view.WindowManager;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;

public class PopupH5Activity extends BaseActivity {

    @Override
    protected void initViews() {


        // Only width and gravity change; the window's height and other attributes keep their
        // current values.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    public void initData() {

    }

}
