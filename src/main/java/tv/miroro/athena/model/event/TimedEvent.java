/*
 * BaseEvent variant that adds a text label and a long timestamp to the kind and payload.
 */
package tv.miroro.athena.model.event;

public class TimedEvent extends BaseEvent {
    public String label;
    public long timestamp;

    public TimedEvent(int kind, Object payload, String label, long timestamp) {
        super(kind, payload);
        this.label = label;
        this.timestamp = timestamp;
    }
}
