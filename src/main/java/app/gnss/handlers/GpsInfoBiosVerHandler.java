/*
 * Stores field 3 of a sentence, unchanged, as the text value of the Filename object cached under
 * "@gps.info.bios_ver", then notifies the parser's log with that key. The entry is created and
 * cached on first use and overwritten on later calls. A pooled NativeString carries the field and
 * is returned in finally, whatever happens in between.
 */
package app.gnss.handlers;

import app.settings3.Filename;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoBiosVerHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data1, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Filename settings = (Filename) state.cache.get("@gps.info.bios_ver");

            if(settings == null)
            {
                settings = new Filename();
                state.cache.put("@gps.info.bios_ver", settings);
            }
            else
            {
                // Blanking the reused entry first means an unreadable field 3 yields an empty
                // version, not the earlier one.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.bios_ver");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOBIOSVERSentenceHandler.ProcessSentence()");
        }
    }
}
