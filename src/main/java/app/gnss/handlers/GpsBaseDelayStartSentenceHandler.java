/*
 * Stores field index 3 of the sentence as raw text, not a number, in a Host kept in the shared
 * state store under "@gps.base.delay_start", then logs that key. A stored Host is reset to empty
 * first, so a missing field clears the old value. If there is none, a new Host is created and
 * stored.
 */
package app.gnss.handlers;

import app.settings3.Host;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsBaseDelayStartSentenceHandler implements SentenceParser {

	@Override
	public void parseSentence(
		NmeaParserCallbacks context, 
		HandlerEntry handler,
		NativeString id, 
		NativeString sentence, 
		Object parameter, 
		ParserState state) {

    	// Pooled scratch string, released in the finally block on every path.
    	NativeString value = NativeStringPool.getInstance().obtain();

        try {
			
			Host currentItem = (Host)state.store.get("@gps.base.delay_start");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Host();
				state.store.put("@gps.base.delay_start", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gps.base.delay_start");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSGPSBASEDELAYSTARTSentenceHandler.ProcessSentence()");
        }
	}
}
