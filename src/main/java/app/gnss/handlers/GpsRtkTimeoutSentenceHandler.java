/*
 * Reads field index 3 of the sentence as an integer into a Timeout kept in the shared state store
 * under "@gnss.gps.rtktimeout", then logs that key. A stored Timeout is reset to 30 first, so 30
 * stands when the field is absent. If there is none, a new one is created and stored.
 */
package app.gnss.handlers;

import app.settings3.Timeout;
import app.text.NativeString;
import app.text.NativeStringPool;
import util.NumberParser;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsRtkTimeoutSentenceHandler implements SentenceParser {

	@Override
	public void parseSentence(
		NmeaParserCallbacks context, 
		HandlerEntry handler,
		NativeString id, 
		NativeString sentence, 
		Object parameter, 
		ParserState state) {

    	NativeString value = NativeStringPool.getInstance().obtain();

        try {
			
			Timeout currentItem = (Timeout)state.store.get("@gnss.gps.rtktimeout");
			if (currentItem != null)
				currentItem.value = 30;
			else {
				
				currentItem = new Timeout();
				state.store.put("@gnss.gps.rtktimeout", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				// NumberParser.parseInt gets 30 as its default argument, matching the reset value
				// above.
				currentItem.value = NumberParser.parseInt(value.getValue(), 30);
			}

			parser.notifyLog("@gnss.gps.rtktimeout");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	// Runs in finally, so the pooled string is returned on every path.
        	value.release("AtGNSSGPSRTKTIMEOUTSentenceHandler.ProcessSentence()");
        }
	}
}
