/*
 * Parses a four-value sentence into a FloatRecord kept under "@gedop" in the parser state's
 * extras, storing fields 0 to 3 as x, y, z and w. When y, z and w are all nonzero, v becomes the
 * root of their summed squares. No valid flag is set, and exceptions are only printed. The pooled
 * buffer is recycled in finally.
 */
package nmea.handlers2;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import gnss.data.FloatRecord;

public class GedopSentenceHandler implements NmeaParser.SentenceParser {

	@SuppressWarnings("null")
	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceType, NativeString sentenceStr, Object sentenceData, ParserState state) {
		FloatRecord data = null;

		NativeString field = NativeStringPool.getInstance().obtain();
		try {
			data = (FloatRecord) state.extras.get("@gedop");
			if (data == null) {
				data = new FloatRecord();
				state.extras.put("@gedop", data);
			} else
				data.reset();

			NmeaParser parser = (NmeaParser) callbacks;

			if (parser.extractField(sentenceStr, field, 0, null))
				data.x = field.parseFloat();

			if (parser.extractField(sentenceStr, field, 1, null))
				data.y = field.parseFloat();

			if (parser.extractField(sentenceStr, field, 2, null))
				data.z = field.parseFloat();

			if (parser.extractField(sentenceStr, field, 3, null))
				data.w = field.parseFloat();

			// x is not part of v. For example, y=3, z=4 and w=12 give sqrt(144+16+9)=13. If any of
			// the three is zero, v keeps whatever reset left.
			if (data.y != 0.0 && data.z != 0.0 && data.w != 0.0)
				data.v = (float) Math.sqrt(data.w * data.w + (data.z * data.z + data.y * data.y));

			parser.notifyLog("@gedop");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeStringPool.getInstance().recycle(field, "AtGEDOPSentenceHandler.ProcessSentence()");
		}
	}

}
