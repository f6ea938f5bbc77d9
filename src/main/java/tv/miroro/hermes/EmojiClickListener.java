/*
 * It has a single abstract method, so a lambda or method reference can implement it.
 */
package tv.miroro.hermes;

import tv.miroro.hermes.model.Emojicon;

/**
 * 表情点击回调，退格键也经此传出(tag 为 "backspace")
 */
public interface EmojiClickListener {

    void onEmojiClick(Emojicon emojicon);
}
