package app.gnss.handlers;

import app.settings3.Zone;
import app.text.NativeString;
import app.text.NativeStringPool;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.HandlerEntry;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class RefStationIdSentenceHandler implements SentenceParser {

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
			
			Zone currentItem = (Zone)state.store.get("@gnss.refstation.id");
			if (currentItem != null)
				currentItem.value = "";
			else {
				
				currentItem = new Zone();
				state.store.put("@gnss.refstation.id", currentItem);
			}

			NmeaParser parser = (NmeaParser)context;

			if (parser.extractField(sentence, value, 3, null)) {

				currentItem.value = value.getValue();
			}

			parser.notifyLog("@gnss.refstation.id");
        }
        catch (Exception ex) {
        	
        	ex.printStackTrace();
        }
        finally {
        	
        	value.release("AtGNSSREFSTATIONLOCATIONSentenceHandler.ProcessSentence()");
        }
	}
}
