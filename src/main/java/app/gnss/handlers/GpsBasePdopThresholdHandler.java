/*
 * Copies the third field of a sentence, as text, into the Path2 object cached under
 * "@gps.base.pdop_threshold" in the parser state, then notifies the parser's log with that key.
 * The cached object is created and stored on first use and reused afterwards. A pooled
 * NativeString holds the extracted field and is released in the finally block, even when an
 * exception is caught and printed.
 */
package app.gnss.handlers;

import app.settings3.Path2;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsBasePdopThresholdHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Path2 settings = (Path2) state.cache.get("@gps.base.pdop_threshold");

            if(settings == null)
            {
                settings = new Path2();
                state.cache.put("@gps.base.pdop_threshold", settings);
            }
            else
            {
                // Clearing the reused entry first means a sentence without a readable field 3
                // leaves an empty value, not the previous reading.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.base.pdop_threshold");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSBASEPDOPTHRESHOLDSentenceHandler.ProcessSentence()");
        }
    }
}
