/*
 * Text view that, when inflated from XML, reads its text size into a field, defaulting to 12sp in
 * pixels, plus two flags for showing drawables and GIFs.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import tv.miroro.hermes.R;

/**
 * @des Emoji处理即显示
 */
public class CSEmojiTextView extends AppCompatTextView {

    private Context context;
    private int textSize;
    private boolean showDrawable = true;
    private boolean showGif = false;

    private static final int[] textSizeAttrs = new int[]

            {
                    android.R.attr.textSize
            };

    public CSEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Pixel value of 12sp at this display's density; it is kept when the XML sets no textSize.
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, this.context.getResources().getDisplayMetrics());
        //获取系统样式
        TypedArray a = context.obtainStyledAttributes(attrs, textSizeAttrs);
        // Index 0 refers to the single entry of textSizeAttrs.
        this.textSize = a.getDimensionPixelSize(0, this.textSize);
        //回收
        a.recycle();

        //定义自己的属性
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.CSEmojiTextView);
        // Drawables are on unless the attribute says otherwise, while GIFs stay off by default.
        this.showDrawable = b.getBoolean(R.styleable.CSEmojiTextView_emoji_show_drawable, true);
        this.showGif = b.getBoolean(R.styleable.CSEmojiTextView_emoji_show_gif, false);
        //回收
        b.recycle();
    }
}
