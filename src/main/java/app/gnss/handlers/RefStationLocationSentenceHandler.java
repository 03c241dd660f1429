/*
 * Copies field index 3 of the sentence as text into a Note kept in the shared state store under
 * "@gnss.refstation.location", then logs that key. A stored Note is reset to empty before
 * extraction, so an absent field leaves it blank instead of stale. If there is none, a new Note is
 * created and stored.
 */
package app.gnss.handlers;

import app.settings3.Note;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RefStationLocationSentenceHandler implements SentenceParser {

	@Override
	public void parseSentence(
		NmeaParserCallbacks context, 
		HandlerEntry handler,
		NativeString id, 
		NativeString sentence, 
		Object parameter, 
		ParserState state) {

    	// Pooled scratch string; the finally block releases it even when a step throws.
    	NativeString value = NativeStringPool.getInstance().obtain();

        try {
			
			Note currentItem = (Note)state.store.get("@gnss.refstation.location");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Note();
				state.store.put("@gnss.refstation.location", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gnss.refstation.location");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSREFSTATIONLOCATIONSentenceHandler.ProcessSentence()");
        }
	}
}
