/*
 * Copies field 3 of a sentence as text into the Format object cached under
 * "@gps.info.firmware_ver" and then logs that key. The object is cached before extraction and
 * reused afterwards, so listeners always read one shared instance. The pooled NativeString used
 * for the field is released in finally, including when an exception is printed.
 */
package app.gnss.handlers;

import app.settings3.Format;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoFirmwareVerHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Format settings = (Format) state.cache.get("@gps.info.firmware_ver");

            if(settings == null)
            {
                settings = new Format();
                state.cache.put("@gps.info.firmware_ver", settings);
            }
            else
            {
                // Reset to empty so that a sentence missing field 3 clears the previously stored
                // version.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.firmware_ver");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOFIRMWAREVERSentenceHandler.ProcessSentence()");
        }
    }
}
