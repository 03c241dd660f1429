package events;

/**
 * Posted when shown lists (codes, libraries) have changed and screens should refresh.
 */
public class RefreshEvent {
}
