/*
 * Checks that AngleParser keeps the sign of a typed angle in plain and standard DMS notation.
 */
package app.angle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sign rules of typed angles: a minus sign or a south/west letter makes the angle negative. */
public class AngleParserTest {

    @Test
    public void negativeDmsKeepsItsSign() {
        // 12.3045 reads as 12°30'45": 12 + 30/60 + 45/3600 = 12.5125.
        assertEquals(12.5125, AngleParser.parseAngle("12.3045", AngleParser.AngleFormat.DMS, Double.NaN), 1e-12);
        assertEquals(-12.5125, AngleParser.parseAngle("-12.3045", AngleParser.AngleFormat.DMS, Double.NaN), 1e-12);
        // With zero degrees the sign still applies: -0.3000 is minus 30 minutes, that is -0.5.
        assertEquals(-0.5, AngleParser.parseAngle("-0.3000", AngleParser.AngleFormat.DMS, Double.NaN), 1e-12);
    }

    @Test
    public void hemisphereLetterOrMinusMakesStandardDmsNegative() {
        AngleParser.AngleFormat f = AngleParser.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS;
        // A leading S or a trailing W gives the same negative value as a minus sign.
        assertEquals(-12.5125, AngleParser.parseAngle("S12°30'45\"", f, Double.NaN), 1e-12);
        assertEquals(-12.5125, AngleParser.parseAngle("12°30'45\"W", f, Double.NaN), 1e-12);
        assertEquals(-12.5125, AngleParser.parseAngle("-12°30'45\"", f, Double.NaN), 1e-12);
    }
}
