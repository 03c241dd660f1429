package geodesy2;

/**
 * Contract for objects giving a projection context, a name and string translation.
 */
public interface ProjectionHost2
{
    public ProjectionContext getContext();
    public String getName();
    public String translate(String str);
}
