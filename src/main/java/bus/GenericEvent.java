package bus;

/**
 * An event with no content of its own, for screens that only need to know that something happened.
 */
public class GenericEvent {
}
