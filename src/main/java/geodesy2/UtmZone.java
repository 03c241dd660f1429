/*
 * A mutable UTM zone number and hemisphere code, defaulting to zone 1 and code 3.
 */
package geodesy2;

public class UtmZone
{
    public int zoneNumber = 1;
    public int hemisphere = 3;

    public UtmZone()
    {
    }

}
