/*
 * Plain event holder pairing an int kind with an untyped payload; the nested LabeledCount pairs a
 * name with a count.
 */
package tv.miroro.athena.model.event;

public class BaseEvent {
    public int kind;
    public Object payload;

    public BaseEvent(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public static class LabeledCount {
        public String name;
        public int count;

        public LabeledCount(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }
}
