/*
 * Immutable event carrying one String, posted by EventPoster.postStringEvent.
 */
package events;

public class StringEvent
{
    protected final String value;

    public StringEvent(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
