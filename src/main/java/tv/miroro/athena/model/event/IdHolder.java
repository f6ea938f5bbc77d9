/*
 * Mutable box holding a single public int value.
 */
package tv.miroro.athena.model.event;

public class IdHolder {
    public int value;
}
