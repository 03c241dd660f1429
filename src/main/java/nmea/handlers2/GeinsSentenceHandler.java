/*
 * Fills an AttitudeData kept under "@geins" in the parser state's extras. It takes the position
 * from the parser's current position and stamps the local time. It then reads fields 0 to 20 in a
 * fixed order as filter, pitch, roll, yaw, an unused value, course rate, heading, north, east and
 * up speeds, their errors, speed, heading, pitch and roll errors, two sigmas, quality flags and
 * age. Each numeric field that is missing is written as zero explicitly. An exception clears
 * valid, and the buffer is released in finally.
 */
package nmea.handlers2;

import app.files.GeoMath;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import gnss.data.AttitudeData;

public class GeinsSentenceHandler implements NmeaParser.SentenceParser {

	@SuppressWarnings("null")
	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceType, NativeString sentenceStr, Object sentenceData, ParserState state) {
		AttitudeData data = null;

		NativeString tmp = NativeStringPool.getInstance().obtain();
		try {
			data = (AttitudeData) state.extras.get("@geins");
			if (data == null) {
				data = new AttitudeData();
				state.extras.put("@geins", data);
			} else
				data.reset();

			// The position comes from the parser's current position, converted from radians to
			// degrees, not from this sentence.
			data.latitude = GeoMath.radiansToDegrees(state.position.latitude);
			data.longitude = GeoMath.radiansToDegrees(state.position.longitude);
			data.altitude = state.position.height;

			data.valid = true;
			// The time comes from the local wall clock when the sentence is parsed, not from the
			// sentence itself.
			data.lastUpdateMillis = System.currentTimeMillis();

			NmeaParser parser = (NmeaParser) callbacks;

			// The filter parses itself from the raw field text; when field 0 is empty, it is left
			// as reset left it.
			if (parser.extractField(sentenceStr, tmp, 0, null))
				data.filter.parse(tmp);

			// Because of the else branches, a field that is dropped from one sentence reads as 0.0
			// rather than keeping the value from an earlier sentence.
			if (parser.extractField(sentenceStr, tmp, 1, null))
				data.pitch = tmp.parseDouble();
			else
				data.pitch = 0.0;

			if (parser.extractField(sentenceStr, tmp, 2, null))
				data.roll = tmp.parseDouble();
			else
				data.roll = 0.0;

			if (parser.extractField(sentenceStr, tmp, 3, null))
				data.yaw = tmp.parseDouble();
			else
				data.yaw = 0.0;

			// Field 4 is parsed but not stored.
			if (parser.extractField(sentenceStr, tmp, 4, null))
				tmp.parseDouble();

			if (parser.extractField(sentenceStr, tmp, 5, null))
				data.courseRate = tmp.parseDouble();
			else
				data.courseRate = 0.0;

			if (parser.extractField(sentenceStr, tmp, 6, null))
				data.heading = tmp.parseDouble();
			else
				data.heading = 0.0;

			if (parser.extractField(sentenceStr, tmp, 7, null))
				data.northSpeed = tmp.parseDouble();
			else
				data.northSpeed = 0.0;

			if (parser.extractField(sentenceStr, tmp, 8, null))
				data.eastSpeed = tmp.parseDouble();
			else
				data.eastSpeed = 0.0;

			if (parser.extractField(sentenceStr, tmp, 9, null))
				data.upSpeed = tmp.parseDouble();
			else
				data.upSpeed = 0.0;

			if (parser.extractField(sentenceStr, tmp, 10, null))
				data.northError = tmp.parseDouble();
			else
				data.northError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 11, null))
				data.eastError = tmp.parseDouble();
			else
				data.eastError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 12, null))
				data.upError = tmp.parseDouble();
			else
				data.upError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 13, null))
				data.speedError = tmp.parseDouble();
			else
				data.speedError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 14, null))
				data.headingError = tmp.parseDouble();
			else
				data.headingError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 15, null))
				data.pitchError = tmp.parseDouble();
			else
				data.pitchError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 16, null))
				data.rollError = tmp.parseDouble();
			else
				data.rollError = 0.0;

			if (parser.extractField(sentenceStr, tmp, 17, null))
				data.sigmaX = tmp.parseDouble();
			else
				data.sigmaX = 0.0;

			if (parser.extractField(sentenceStr, tmp, 18, null))
				data.sigmaY = tmp.parseDouble();
			else
				data.sigmaY = 0.0;

			// quality flags are read as an integer, while every other numeric field here is read
			// as a double.
			if (parser.extractField(sentenceStr, tmp, 19, null))
				data.qualityFlags = tmp.toInt();
			else
				data.qualityFlags = 0;

			// Age is the last field read, at index 20; a shorter sentence leaves every trailing
			// field at zero through the else branches.
			if (parser.extractField(sentenceStr, tmp, 20, null))
				data.ageSeconds = tmp.parseDouble();
			else
				data.ageSeconds = 0.0;

			parser.notifyLog("@geins");
		} catch (Exception e) {
			// data is null only when the lookup or cast throws before assignment, so the guard
			// avoids a second exception.
			if (data != null)
				data.valid = false;
			e.printStackTrace();
		} finally {
			tmp.release("AtGEINSSentenceHandler.ProcessSentence()");
		}
	}

}
