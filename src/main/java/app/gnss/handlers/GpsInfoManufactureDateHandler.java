/*
 * Copies field 3 of a sentence, as text, into the Version object cached under
 * "@gps.info.manifacture_date" and notifies the parser's log with that same key. The key string
 * appears three times and must stay identical for readers and listeners to match. The pooled
 * NativeString is released in finally after every call.
 */
package app.gnss.handlers;

import app.settings3.Version;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoManufactureDateHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Version settings = (Version) state.cache.get("@gps.info.manifacture_date");

            if(settings == null)
            {
                settings = new Version();
                state.cache.put("@gps.info.manifacture_date", settings);
            }
            else
            {
                // An empty value replaces the old one first, so a failed extraction is reported as
                // empty.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.manifacture_date");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOMANUFACTUREDATESentenceHandler.ProcessSentence()");
        }
    }
}
