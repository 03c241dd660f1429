/*
 * Parses a receiver status sentence into one ReceiverStatus object that is kept in the parser
 * state's extras under "@gebase", created on first use and reset on later sentences. Fields 0 to 4
 * fill count, speed, heading, mode and the sync flag, and the parser is then told to log the
 * sentence. An exception clears the valid flag, and the pooled field buffer is released in
 * finally.
 */
package nmea.handlers2;

import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

import gnss.data.ReceiverStatus;

public class GebaseSentenceHandler implements NmeaParser.SentenceParser {

	@SuppressWarnings("null")
	@Override
	public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry handler, NativeString sentenceType, NativeString sentenceStr, Object sentenceData, ParserState state) {
		ReceiverStatus data = null;

		NativeString field = NativeStringPool.getInstance().obtain();
		try {
			// The same object is reused across sentences and reset before it is filled, so readers
			// of the extras map see the latest sentence.
			data = (ReceiverStatus) state.extras.get("@gebase");
			if (data == null) {
				data = new ReceiverStatus();
				state.extras.put("@gebase", data);
			} else
				data.reset();

			NmeaParser parser = (NmeaParser) callbacks;

			// Valid is set before any field is read, so a sentence whose fields are all empty
			// still counts as valid; only an exception clears it.
			data.valid = true;

			if (parser.extractField(sentenceStr, field, 0, null)) {
				data.count = field.toInt();
			}

			if (parser.extractField(sentenceStr, field, 1, null)) {
				data.speed = field.parseDouble();
			}

			if (parser.extractField(sentenceStr, field, 2, null)) {
				data.heading = field.parseDouble();
			}

			if (parser.extractField(sentenceStr, field, 3, null)) {
				data.mode = field.toInt();
			}

			if (parser.extractField(sentenceStr, field, 4, null)) {
				// Any nonzero integer counts as synced, e.g. "2" gives true and "0" gives false.
				data.synced = (field.toInt() != 0);
			}

			parser.notifyLog("@gebase");
		} catch (Exception e) {
			if (data != null)
				data.valid = false;
			e.printStackTrace();
		} finally {
			// The buffer comes from a shared pool, and releasing it in finally returns it even
			// when parsing throws.
			field.release("AtGEBASESentenceHandler.ProcessSentence()");
		}
	}

}
