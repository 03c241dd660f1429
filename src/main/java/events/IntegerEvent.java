/*
 * Immutable holder of a single int, returned unchanged by getValue.
 */
package events;

public class IntegerEvent
{
    protected final int value;
    public IntegerEvent(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
