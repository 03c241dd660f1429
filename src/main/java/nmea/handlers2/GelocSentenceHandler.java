/*
 * Parses a position sentence into a PositionRecord kept under "@geloc" in the parser state's
 * extras. Fields 1 and 2 are converted from degrees to radians into northing and easting, and
 * field 3 is stored as altitude. Each field that is present also sets one flag: fixed, corrected
 * and stale in that order. Valid stays true unless an exception occurs, and the buffer is recycled
 * in finally.
 */
package nmea.handlers2;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import gnss.data.PositionRecord;

public class GelocSentenceHandler implements NmeaParser.SentenceParser {

	@SuppressWarnings("null")
	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceType, NativeString sentenceStr, Object sentenceData, ParserState state) {
		PositionRecord data = null;

		NativeString field = NativeStringPool.getInstance().obtain();
		try {
			data = (PositionRecord) state.extras.get("@geloc");
			if (data == null) {
				data = new PositionRecord();
				state.extras.put("@geloc", data);
			} else
				data.reset();

			NmeaParser parser = (NmeaParser) callbacks;

			data.valid = true;

			// Field 0 is read but not used.
			parser.extractField(sentenceStr, field, 0, null);

			if (parser.extractField(sentenceStr, field, 1, null)) {
				// For example, a field value of 90 is stored as about 1.5708 radians.
				data.northing = GeoMath.degreesToRadians(field.parseDouble());
				// Each flag is tied to its own field, so a sentence with only field 1 sets fixed
				// and leaves corrected and stale as reset left them.
				data.fixed = true;
			}

			if (parser.extractField(sentenceStr, field, 2, null)) {
				data.easting = GeoMath.degreesToRadians(field.parseDouble());
				data.corrected = true;
			}

			if (parser.extractField(sentenceStr, field, 3, null)) {
				data.altitude = field.parseDouble();
				data.stale = true;
			}

			parser.notifyLog("@geloc");
		} catch (Exception e) {
			if (data != null)
				data.valid = false;
			e.printStackTrace();
		} finally {
			NativeStringPool.getInstance().recycle(field, "AtGELOCSentenceHandler.ProcessSentence()");
		}
	}

}
