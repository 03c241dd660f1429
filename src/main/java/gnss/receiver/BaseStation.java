/*
 * Holds one differential reference station: its id, differential data type, position and antenna
 * height, with Gson names set by SerializedName. Ids are normalized to carry an "RTCM-Ref "
 * prefix, which getBaseIdNumber strips again to produce a number. copyFrom and reset are
 * synchronized, and reset restores the values of the shared DEFAULT instance; the getters and
 * setters take no lock.
 */
package gnss.receiver;

import com.geo.parse.GnssRefStationData;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import util.StringUtils;

public class BaseStation implements Serializable
{
    /**
     * Template that reset copies from, so any change to it changes what every later reset
     * produces.
     */
    protected static final BaseStation DEFAULT = new BaseStation();

    @Expose
    @SerializedName("BaseID")
    private String baseId;
    @Expose
    @SerializedName("DiffDataType")
    private int diffDataType;
    @Expose
    @SerializedName("BaseLatitudeDeg")
    private double baseLatitude;
    @Expose
    @SerializedName("BaseLongitudeDeg")
    private double baseLongitude;
    @Expose
    @SerializedName("BaseAltitude")
    private double baseAltitude;
    @Expose
    @SerializedName("AntennaHeight")
    private double antennaHeight;

    public BaseStation()
    {
        baseId = normalizeId("");
        diffDataType = 0;
        baseLatitude = 0.0;
        baseLongitude = 0.0;
        baseAltitude = 0.0;
        antennaHeight = 0.0;
    }

    /**
     * Trims the text and adds the prefix unless it already starts with "rtcm-ref" in any case. For
     * example, "  42 " becomes "RTCM-Ref 42", "rtcm-ref 7" is kept as is, and blank input gives
     * "".
     */
    public static String normalizeId(String idStr)
    {
        String cleaned = idStr.trim();
        if (cleaned.isEmpty())
            return cleaned;

        if (!cleaned.toLowerCase().startsWith("rtcm-ref"))
            cleaned = StringUtils.concat("RTCM-Ref ", cleaned);

        return cleaned;
    }

    public BaseStation(BaseStation other)
    {
        baseId = other.baseId;
        diffDataType = other.diffDataType;
        baseLatitude = other.baseLatitude;
        baseLongitude = other.baseLongitude;
        baseAltitude = other.baseAltitude;
        antennaHeight = other.antennaHeight;
    }

    public BaseStation(GnssRefStationData props)
    {
        // A numeric id of 42 becomes "RTCM-Ref 42". Antenna height is not taken from the source
        // and starts at 0.
        baseId = normalizeId(String.valueOf(props.getId()));
        diffDataType = props.getDiffType();
        baseLatitude = props.getLatitude();
        baseLongitude = props.getLongitude();
        baseAltitude = props.getAltitude();
        antennaHeight = 0.0;
    }

    public synchronized void copyFrom(BaseStation other)
    {
        // A null source resets this station to the defaults instead of failing.
        if (other == null) {
            reset();
            return;
        }

        baseId = other.baseId;
        diffDataType = other.diffDataType;
        baseLatitude = other.baseLatitude;
        baseLongitude = other.baseLongitude;
        baseAltitude = other.baseAltitude;
        antennaHeight = other.antennaHeight;
    }

    public synchronized void reset()
    {
        copyFrom(DEFAULT);
    }

    /**
     * Drops the 8-character prefix and parses the rest in base 10. "RTCM-Ref 42" gives 42, and an
     * id that is not an integer gives 0.
     */
    public int getBaseIdNumber()
    {
        String workStr = baseId;
        String lowerStr = workStr.toLowerCase();
        if (lowerStr.startsWith("rtcm-ref")) {
            workStr = workStr.substring(8).trim();
        }

        int refId = 0;
        try {
            refId = Integer.parseInt(workStr, 10);
        } catch (Exception ex) {
        }

        return refId;
    }

    public double getBaseAltitude()
    {
        return baseAltitude;
    }

    public int getDiffDataType()
    {
        return diffDataType;
    }

    public String getBaseId()
    {
        return baseId;
    }

    public double getBaseLatitude()
    {
        return baseLatitude;
    }

    public double getBaseLongitude()
    {
        return baseLongitude;
    }

    /**
     * Latitude and longitude may differ by up to 0.000001 and altitude by up to 0.001; antenna
     * height is not compared.
     */
    public boolean equalsLocation(BaseStation other)
    {
        if (Math.abs(baseLatitude - other.baseLatitude) > 0.000001)
            return false;

        if (Math.abs(baseLongitude - other.baseLongitude) > 0.000001)
            return false;

        if (Math.abs(baseAltitude - other.baseAltitude) > 0.001)
            return false;

        return true;
    }

    public boolean equalsStation(BaseStation other)
    {
        // Ids are compared ignoring case before the location is checked.
        if (!baseId.equalsIgnoreCase(other.baseId))
            return false;

        return equalsLocation(other);
    }

    public void setBaseAltitude(double baseAltitude)
    {
        this.baseAltitude = baseAltitude;
    }

    public void setAntennaHeight(double antennaHeight)
    {
        this.antennaHeight = antennaHeight;
    }

    public void setDiffDataType(int diffTypeValue)
    {
        diffDataType = diffTypeValue;
    }

    public void setBaseId(String baseIdStr)
    {
        baseId = normalizeId(baseIdStr);
    }

    /**
     * Stores the id without normalization, unlike setBaseId.
     */
    public void setRawBaseId(String baseIdStr)
    {
        baseId = baseIdStr;
    }

    public void setBaseLatitude(double baseLatitude)
    {
        this.baseLatitude = baseLatitude;
    }

    public void setBaseLongitude(double baseLongitude)
    {
        this.baseLongitude = baseLongitude;
    }

    @Override
    public String toString()
    {
        return baseId;
    }
}
