/*
 * Immutable wrapper around one String, stored exactly as passed, null included.
 */
package events;

public class LabeledString
{
    protected final String text;

    public LabeledString(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

}
