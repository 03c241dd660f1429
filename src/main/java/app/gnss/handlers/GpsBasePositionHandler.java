/*
 * Decodes a base-position sentence into the BasePosition object cached under "@gps.base.position",
 * then logs that key. Field positions depend on the prefix: a sentence starting with "SET," has
 * its mode in field 2 and its coordinates in field 3, and any other sentence has them in fields 3
 * and 4. One pooled NativeString is reused for both extractions and is returned to the pool in
 * finally.
 */
package app.gnss.handlers;

import app.gps.BasePosition;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser.SentenceParser;
import util.NumberParser;

public class GpsBasePositionHandler implements NmeaParser.SentenceParser
{
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry handler, NativeString talker, NativeString sentence, Object user_data, ParserState state)
    {
        NativeString ins = NativeStringPool.getInstance().obtain();

        try
        {
            Boolean queryType = sentence.startsWith("SET,") == false;

            BasePosition settings = (BasePosition) state.cache.get("@gps.base.position");

            if(settings == null)
            {
                settings = new BasePosition();
                state.cache.put("@gps.base.position", settings);
            }
            else
            {
                // Resetting before extraction stops coordinates from an earlier sentence surviving
                // when this one carries fewer fields.
                settings.reset();
            }

            int offset = queryType ? 3 : 2;

            if( ((NmeaParser)parser).extractField(sentence, ins, offset, null) )
            {

                // A mode field containing SINGLE skips coordinate parsing, so the position keeps
                // its reset or new values; any other mode text is stored as REPEAT.
                if (ins.containsString("SINGLE")) {
                    settings.mode = "SINGLE";
                } else {
                    settings.mode = "REPEAT";

                    if (((NmeaParser) parser).extractField(sentence, ins, queryType ? 4 : 3, null)) {


                        String[] parts = ins.split("\\|");

                        // Coordinates are read only when there are exactly three parts; for
                        // example "12.5|45.1|300" gives longitude 12.5, latitude 45.1 and height
                        // 300, and an unparsable part becomes 0.
                        if (parts.length == 3) {
                            // In GpsBasePosition sentence, the coordinates are sent in 'lng|lat|alt' format
                            settings.longitude = NumberParser.parseDoubleOrDefault(parts[0], 0);
                            settings.latitude = NumberParser.parseDoubleOrDefault(parts[1], 0);
                            settings.height = NumberParser.parseDoubleOrDefault(parts[2], 0);
                        }
                    }
                }

            }

            ((NmeaParser)parser).notifyLog("@gps.base.position");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            ins.release("AtGNSSGPSBASEPOSITIONSentenceHandler.ProcessSentence()");
        }
    }
}
