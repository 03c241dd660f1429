/*
 * Turns field index 3 of the sentence into a flag on an Enabled kept in the shared state store
 * under "@gnss.gps.sbas", then logs that key. A stored Enabled is reset to false before
 * extraction, so a missing field reads as off. If there is none, a new one is created and stored.
 */
package app.gnss.handlers;

import app.settings3.Enabled;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class GpsSbasSentenceHandler implements SentenceParser {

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
			
			Enabled currentItem = (Enabled)state.store.get("@gnss.gps.sbas");
			if (currentItem != null)
				currentItem.value = false;
			else {
				
				currentItem = new Enabled();
				state.store.put("@gnss.gps.sbas", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				// Only the exact text "DISABLE" gives false; any other extracted text, such as
				// "ENABLE", gives true.
				currentItem.value = !value.contentEquals("DISABLE");
			}

			parser.notifyLog("@gnss.gps.sbas");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSGPSSBASSentenceHandler.ProcessSentence()");
        }
	}
}
