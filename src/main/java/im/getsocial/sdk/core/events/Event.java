/*
 * Lists the event types that Bus routes to observers.
 */
package im.getsocial.sdk.core.events;

public class Event {
    public enum Type {
        LOAD_MORE_COMMENTS
    }
}
