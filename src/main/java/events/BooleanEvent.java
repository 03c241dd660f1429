/*
 * Immutable carrier of one boolean value, posted by EventPoster.
 */
package events;

public class BooleanEvent
{
    public BooleanEvent(boolean value)
    {
        this.value = value;
    }

    private final boolean value;


    public boolean getValue()
    {
        return value;
    }
}
