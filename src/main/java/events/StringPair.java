/*
 * Immutable pair of Strings: the first constructor argument is returned by getFirst, the second by
 * getSecond.
 */
package events;

public class StringPair
{
    protected final String first;
    protected final String second;

    public StringPair(String text1, String text2)
    {
        this.first = text1;
        this.second = text2;
    }

    public String getSecond()
    {
        return second;
    }

    public String getFirst()
    {
        return first;
    }
}
