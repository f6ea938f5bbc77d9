/*
 * Builds the emoji menu by inflating its layout straight into this LinearLayout from XML, so the
 * layout's views become children of this container.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import tv.miroro.hermes.R;

/**
 * @des 表情管理容器
 */
public class CSEmojiLayout extends LinearLayout {
    private Context context;

    public CSEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hermes_emoji_menu, this, true);
        this.context = context;
    }
}
