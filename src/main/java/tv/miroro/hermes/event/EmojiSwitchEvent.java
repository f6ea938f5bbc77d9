/*
 * An immutable message: its one flag is fixed at construction and read directly.
 */
package tv.miroro.hermes.event;

/**
 * 表情预览开始(false)和结束(true)时发出，表情页据此锁住或放开滑动
 */
public class EmojiSwitchEvent {
    public final boolean disabled;

    public EmojiSwitchEvent(boolean disabled) {
        this.disabled = disabled;
    }
}
