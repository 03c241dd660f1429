/*
 * Copies field 3 of a sentence, as text, into the Title object cached under "@gps.info.serial",
 * creating and caching that object the first time. It then notifies the parser's log with the key.
 * A pooled NativeString holds the field during extraction and is returned in finally, even if an
 * exception was caught and printed.
 */
package app.gnss.handlers;

import app.settings3.Title;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsInfoSerialHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Title settings = (Title) state.cache.get("@gps.info.serial");

            if(settings == null)
            {
                settings = new Title();
                state.cache.put("@gps.info.serial", settings);
            }
            else
            {
                // Blank first, so the stored serial always comes from this sentence or is empty.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.info.serial");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSINFOSERIALSentenceHandler.ProcessSentence()");
        }
    }
}
