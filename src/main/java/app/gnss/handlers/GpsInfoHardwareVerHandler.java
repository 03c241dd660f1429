/*
 * Saves field 3 of a sentence, as text, in the Model object cached under "@gps.info.hardware_ver",
 * then logs that key. The cache entry is created once and reused, so it always holds only the
 * latest sentence's field. The pooled NativeString obtained for extraction goes back to the pool
 * in finally, even after a caught exception.
 */
package app.gnss.handlers;

import app.settings3.Model;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoHardwareVerHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Model settings = (Model) state.cache.get("@gps.info.hardware_ver");

            if(settings == null)
            {
                settings = new Model();
                state.cache.put("@gps.info.hardware_ver", settings);
            }
            else
            {
                // Clearing first means a missing or unreadable field 3 leaves an empty value
                // instead of stale text.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.hardware_ver");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOHARDWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
