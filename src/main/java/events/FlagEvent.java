/*
 * Immutable event holding one boolean, posted by EventPoster.postFlagEvent.
 */
package events;

public class FlagEvent
{
    protected final boolean value;

    public FlagEvent(boolean val)
    {
        this.value = val;
    }

    public boolean getValue()
    {
        return value;
    }

}
