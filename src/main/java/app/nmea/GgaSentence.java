/*
 * Parses GGA-layout sentences field by field into parserState.position, reading each field through
 * one pooled fieldReader. Position is reset first, so each missing field keeps the fallback passed
 * here. Subclasses can move the separation and age fields, change the log tag and override
 * quality. Any exception is printed and swallowed, which can leave position partly filled.
 */
package app.nmea;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Fills parserState.position from a GGA sentence: time, latitude and longitude (radians),
 * fix quality, satellites in use, HDOP, height above the geoid, geoid separation, age of the
 * corrections and the reference station id; logs "nmea-$gga".
 */
public class GgaSentence implements NmeaParser.SentenceParser {

    protected final NativeString fieldReader;
    private final int separationField;
    private final int ageField;
    private final String logTag;

    public GgaSentence() {
        // Fields are counted from 0 after the sentence name: separation at 10, age at 12 and
        // station id at 13.
        this(10, 12, "nmea-$gga");
    }

    /** For sentences with the GGA layout up to the height, whose later fields stand elsewhere. */
    protected GgaSentence(int separationField, int ageField, String logTag) {
        fieldReader = NativeStringPool.getInstance().obtain();
        this.separationField = separationField;
        this.ageField = ageField;
        this.logTag = logTag;
    }

    /** The GGA fix quality number. */
    protected int quality(NmeaParser p, NativeString sentence) {
        return (int) number(p, sentence, 5, 0);
    }

    private double angle(NmeaParser p, NativeString sentence, int field, int degreeDigits, String negative) {
        // The field must be longer than the degree digits. For example, "4807.038" with 2 digits
        // gives 48 + 7.038/60 = 48.1173°, and the following field ("S" or "W") negates it.
        if (!p.extractField(sentence, fieldReader, field, null) || fieldReader.getLength() < degreeDigits + 1) {
            return 0.0;
        }
        double deg = fieldReader.parseDoubleRange(0, degreeDigits)
                + fieldReader.parseDoubleRange(degreeDigits, fieldReader.getLength()) / 60.0;
        if (p.extractField(sentence, fieldReader, field + 1, null) && fieldReader.startsWith(negative)) {
            deg = -deg;
        }
        return GeoMath.degreesToRadians(deg);
    }

    protected double number(NmeaParser p, NativeString sentence, int field, double otherwise) {
        // An empty or absent field gives the fallback. For example, a blank HDOP becomes 99.9.
        return p.extractField(sentence, fieldReader, field, null) && fieldReader.getLength() > 0
                ? fieldReader.parseDouble() : otherwise;
    }

    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
        try {
            NmeaParser p = (NmeaParser) parser;
            parserState.position.reset();
            parserState.position.updateTimestamp();
            if (p.extractField(sentence, fieldReader, 0, null)) {
                parserState.position.time.parse(fieldReader);
            }
            parserState.position.latitude = angle(p, sentence, 1, 2, "S");
            parserState.position.longitude = angle(p, sentence, 3, 3, "W");
            parserState.position.quality = quality(p, sentence);
            parserState.position.satellites = (int) number(p, sentence, 6, 0);
            parserState.position.hdop = number(p, sentence, 7, 99.9);
            // Checked separately because a height of 0.0 cannot tell a missing altitude from a
            // real zero.
            parserState.position.hasAltitude = p.extractField(sentence, fieldReader, 8, null) && fieldReader.getLength() > 0;
            parserState.position.height = number(p, sentence, 8, 0.0);
            parserState.position.geoidSeparation = number(p, sentence, separationField, 0.0);
            parserState.position.ageOfDiff = number(p, sentence, ageField, 0.0);
            // The station id is the field after the age and is -1 when blank.
            parserState.position.diffStationId = (int) number(p, sentence, ageField + 1, -1);
            // Quality 0 means no fix, and valid follows hasFix.
            parserState.position.hasFix = parserState.position.quality > 0;
            parserState.position.valid = parserState.position.hasFix;
            parserState.position.rawText = sentence.getValue();
            p.notifyLog(logTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
