/*
 * Copies field index 3 of the sentence as text into a Prefix kept in the shared state store under
 * "@gps.base.auto_base", then logs that key. A stored Prefix is reset to empty first, so an absent
 * field leaves it blank instead of stale. If there is none, a new Prefix is created and stored.
 */
package app.gnss.handlers;

import app.settings3.Prefix;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsAutoBaseSentenceHandler implements SentenceParser {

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
			
			Prefix currentItem = (Prefix)state.store.get("@gps.base.auto_base");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Prefix();
				state.store.put("@gps.base.auto_base", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gps.base.auto_base");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSGPSBASEAUTOBASESentenceHandler.ProcessSentence()");
        }
	}
}
