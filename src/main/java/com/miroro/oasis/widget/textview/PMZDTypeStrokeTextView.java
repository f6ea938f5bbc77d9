/*
 * Draws the text twice per frame: first as a stroked outline in strokeColor, then filled in the
 * text colour on top. Between the passes it switches the shared paint style and the text colour.
 * The stroke colour equals the initial text colour until setStrokeColor changes it.
 */
package com.miroro.oasis.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miroro.oasis.ConfigManager;

/**
 * Title text in the app's display font (fonts/pmzd.ttf), drawn with an outline in the stroke
 * colour under the fill.
 */
public class PMZDTypeStrokeTextView extends TextView {
    private int strokeColor;
    private float strokeWidth;
    private boolean drawingStroke;

    public PMZDTypeStrokeTextView(Context context) {
        this(context, null);
    }

    public PMZDTypeStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ConfigManager.getDefaultTypeface() != null) {
            setTypeface(ConfigManager.getDefaultTypeface());
        }
        // The outline width is 3 dp, for example 6 px at density 2.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        strokeColor = getCurrentTextColor();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill colour is read before the stroke pass replaces it, so it can be restored for
        // the second pass.
        int fillColor = getCurrentTextColor();
        Paint paint = getPaint();
        drawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fillColor);
        // Cleared only after the fill colour is restored, so both setTextColor calls fall under
        // the invalidate guard.
        drawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor inside onDraw would ask for another frame each time.
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
