/*
 * Puts field 3 of a sentence, as text, into the Encoding object cached under
 * "@gps.info.functionality" and then notifies the log with that key. The first call creates and
 * caches the object, and later calls overwrite its value in place. The pooled NativeString is
 * handed back in finally whether the steps succeed or an exception is caught.
 */
package app.gnss.handlers;

import app.settings3.Encoding;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoFunctionalityHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Encoding settings = (Encoding) state.cache.get("@gps.info.functionality");

            if(settings == null)
            {
                settings = new Encoding();
                state.cache.put("@gps.info.functionality", settings);
            }
            else
            {
                // Emptying the value first makes a sentence without field 3 clear the stored text
                // rather than keep the old one.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.functionality");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOFUNCTIONALITYSentenceHandler.ProcessSentence()");
        }
    }
}
