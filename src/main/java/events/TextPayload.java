package events;

/**
 * Holds one String; the constructor overwrites the empty default, null included.
 */
public class TextPayload
{
    protected String text = "";

    public TextPayload(String txt)
    {
        text = txt;
    }

    public String getText()
    {
        return text;
    }

}
