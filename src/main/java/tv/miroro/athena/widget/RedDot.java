package tv.miroro.athena.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 未读数红点，超过 99 显示 "99+"
 */
public class RedDot extends AppCompatTextView {

    public RedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param textColor 文字颜色
     * @param textSize  文字大小(sp)
     * @param height    红点高度(px)，也是最小宽度
     */
    public void setStyle(int textColor, int textSize, int height) {
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setHeight(height);
        setMinWidth(height);
    }

    /**
     * @param count  未读数，0 及以下隐藏文字
     * @param bgRes  背景
     * @param padding 左右内边距(px)
     */
    public void setCount(int count, int bgRes, int padding) {
        setBackgroundResource(bgRes);
        setPadding(padding / 4, 0, padding / 4, 0);
        setText(count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
    }
}
