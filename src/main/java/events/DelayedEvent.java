package events;

/**
 * Marker event with no data, posted after a main-thread delay.
 */
public class DelayedEvent
{
    public DelayedEvent()
    {
        System.currentTimeMillis();
    }
}
