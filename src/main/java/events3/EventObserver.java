/*
 * Callback that receives an event's name and its queued argument.
 */
package events3;

public interface EventObserver {
	void onEvent(String name, Object argument);
}
