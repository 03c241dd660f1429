/*
 * Stores field 3 of a sentence, as text, in the Address object cached under "@gps.base.site_id",
 * creating and caching it on first use. It then notifies the parser's log with that key. The field
 * is held in a pooled NativeString that the finally block hands back, including after an exception
 * is caught and printed.
 */
package app.gnss.handlers;

import app.settings3.Address;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsBaseSiteIdHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Address settings = (Address) state.cache.get("@gps.base.site_id");

            if(settings == null)
            {
                settings = new Address();
                state.cache.put("@gps.base.site_id", settings);
            }
            else
            {
                // Resetting first keeps a stale site id from surviving a sentence whose field 3
                // cannot be extracted.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.base.site_id");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSBASESITEIDSentenceHandler.ProcessSentence()");
        }
    }
}
