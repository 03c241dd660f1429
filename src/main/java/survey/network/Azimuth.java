/*
 * Azimuth observation, reported as the north-referenced horizontal angle type, counting two points
 * and labelled "?-?" because it holds no point references.
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class Azimuth extends Observation {

    protected double azimuth;

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_NORTHHORZANGLE;
    }

    @Override
    public String getLabel() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%s-%s", "?", "?");
    }

    public double getAzimuth() {
        return azimuth;
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    /**
     * Passes null to Observation, so its weak reference refers to no adjuster.
     */
    protected Azimuth() {
        super(null);
    }
}
