/*
 * Levelling observation type with no stored values or point references, so its label is always
 * "?-?".
 */
package survey.network;

import java.util.Locale;

import text.StringFormat;

public class Levelling extends Observation {
    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_LEVELLING;
    }

    @Override
    public String getLabel() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%s-%s", "?", "?");
    }

    @Override
    public int getPointCount() {
        return 1;
    }

    /**
     * Passes null to Observation, leaving it without an adjuster.
     */
    protected Levelling() {
        super(null);
    }
}
