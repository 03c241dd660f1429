package events;

/**
 * Wraps a String array by reference; getValues returns that same array.
 */
public class StringArrayHolder
{
    protected final String[] values;

    public StringArrayHolder(String[] message)
    {
        this.values = message;
    }

    public String[] getValues()
    {
        return values;
    }

}
