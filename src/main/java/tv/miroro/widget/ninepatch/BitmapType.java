package tv.miroro.widget.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a NinePatchDrawable from a decoded 9-patch image: one with a compiled chunk (from an apk's
 * .9.png), or a raw one whose 1-pixel border marks the stretch areas (top, left) and the padding
 * (bottom, right) in black.
 */
public class BitmapType {
    private static final int NO_COLOR = 1;

    public static NinePatchDrawable getNinePatchDrawable(Resources res, Bitmap bitmap, String srcName) {
        if (bitmap.getNinePatchChunk() != null) {
            return new NinePatchDrawable(res, bitmap, bitmap.getNinePatchChunk(), new Rect(), srcName);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        List<Integer> xDivs = marks(bitmap, true, 0);
        List<Integer> yDivs = marks(bitmap, false, 0);
        List<Integer> xPad = marks(bitmap, true, h - 1);
        List<Integer> yPad = marks(bitmap, false, w - 1);
        Rect padding = new Rect(
                xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
                xPad.isEmpty() ? 0 : w - 2 - xPad.get(xPad.size() - 1),
                yPad.isEmpty() ? 0 : h - 2 - yPad.get(yPad.size() - 1));
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        return new NinePatchDrawable(res, content, chunk(xDivs, yDivs, padding), padding, srcName);
    }

    /**
     * Start/end pairs (in content coordinates) of the black runs along the border row (horizontal)
     * or column at index line.
     */
    private static List<Integer> marks(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<>();
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 1;
        boolean inside = false;
        for (int i = 1; i < length; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = pixel == Color.BLACK;
            if (black != inside) {
                divs.add(i - 1);
                inside = black;
            }
        }
        if (inside) {
            divs.add(length - 1);
        }
        return divs;
    }

    /**
     * The serialised Res_png_9patch chunk that NinePatch reads.
     */
    private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buf = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buf.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        buf.putInt(0).putInt(0);
        buf.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buf.putInt(0);
        for (int x : xDivs) {
            buf.putInt(x);
        }
        for (int y : yDivs) {
            buf.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buf.putInt(NO_COLOR);
        }
        return buf.array();
    }
}
