package events;

/**
 * Event constructed with a status flag and message; neither is stored.
 */
public class StatusEvent
{
    public StatusEvent( boolean status, String message )
    {
    }

}
