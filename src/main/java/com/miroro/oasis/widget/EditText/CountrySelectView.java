/*
 * Composite view that inflates the view_country_select layout into itself when constructed and
 * adds no further logic.
 */
package com.miroro.oasis.widget.EditText;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.miroro.oasis.R;

public class CountrySelectView extends FrameLayout {

    public CountrySelectView(@NonNull Context context) {
        this(context, null);
    }

    public CountrySelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_country_select, this, true);
    }
}
