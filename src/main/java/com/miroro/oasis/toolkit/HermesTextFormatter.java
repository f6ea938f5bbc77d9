/*
 * Renders a string as rich text by handing it to EmojiParser, together with the app context and
 * the color fixed at construction.
 */
package com.miroro.oasis.toolkit;

import com.miroro.zues.toolkit.richtext.TextFormatter;

import tv.miroro.basis.router.Router;
import tv.miroro.hermes.EmojiParser;

public class HermesTextFormatter implements TextFormatter {
    private int color;

    public HermesTextFormatter(int color) {
        this.color = color;
    }
    @Override
    public CharSequence format(String s) {
        return EmojiParser.getInstance().parse(Router.getContext(),s, color, null);
    }
}
