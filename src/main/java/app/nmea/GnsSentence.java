package app.nmea;

import app.text.NativeString;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;

/**
 * Fills parserState.position from a GNS sentence: the GGA fields, with the fix given by mode characters and the
 * geoid separation and correction age one and two fields earlier; logs "nmea-$gns".
 */
public class GnsSentence extends GgaSentence {

    public GnsSentence() {
        super(9, 10, "nmea-$gns");
    }

    @Override
    protected int quality(NmeaParser p, NativeString sentence) {
        // The mode characters give the fix of each system; the first one counts.
        int quality = 0;
        if (p.extractField(sentence, fieldReader, 5, null) && fieldReader.getLength() > 0) {
            // N none, A autonomous, D differential, P precise, R RTK fixed, F float, E estimated,
            // M manual, S simulated: the position in this text is the GGA quality number.
            quality = Math.max("NADPRFEMS".indexOf(fieldReader.charAt(0)), 0);
        }
        return quality;
    }
}
