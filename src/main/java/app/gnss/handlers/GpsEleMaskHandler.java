package app.gnss.handlers;

import app.settings3.Token;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;

public class GpsEleMaskHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {

            Token settings = (Token) state.cache.get("@gps.ele_mask");

            if(settings == null)
            {
                settings = new Token();
                state.cache.put("@gps.ele_mask", settings);
            }
            else
            {
                // The cached object is reused; clearing it keeps a sentence without field 3 from
                // showing the previous mask.
                settings.value = "";
            }

            if( ((NmeaParser)parser).extractField(sentence, ins, 3, null) )
            {
                settings.value = ins.getValue();
            }

            ((NmeaParser)parser).notifyLog("@gps.ele_mask");

        }
        catch(Exception ex)
        {
            // Exceptions are printed and not rethrown to the caller.
            ex.printStackTrace();
        }
        finally
        {
            // Returns the pooled string on every path.
            ins.release("AtGNSSGPSELEMASKSentenceHandler.ProcessSentence()");
        }
    }
}
