/*
 * Simple event pairing an int code with a text string.
 */
package tv.miroro.athena.model.event;

public class KeyedEvent {
    public int code;
    public String text;

    public KeyedEvent(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
