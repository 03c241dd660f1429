/*
 * Reads field 3 of a sentence into an AntennaType held in parserState.parameters under
 * "@gnss.antenna.type", creating the entry on first use and clearing it to "" on later ones.
 * notifyLog then reports that key, whether or not extraction succeeded.
 */
package nmea.handlers;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.antenna.AntennaType;
import app.text.NativeString;
import app.text.NativeStringPool;

public class AntennaTypeHandler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry thiz, NativeString sender, NativeString sentenceData, Object additionalData, ParserState parserState) {
        NativeString tempString = NativeStringPool.getInstance().obtain();
        try {
            AntennaType theValue;

            theValue = (AntennaType) parserState.parameters.get("@gnss.antenna.type");
            if (theValue == null) {
                // No existe, la AntennaType
                theValue = new AntennaType();
                parserState.parameters.put("@gnss.antenna.type", theValue);
            } else {
                // ya existe, le ponemos el valor default
                theValue.value = "";
            }

            // Extraemos el dato
            if (((NmeaParser) callbacks).extractField(sentenceData, tempString, 3, null)) {
                // A failed extraction leaves the cleared empty string on a reused object instead
                // of the previous sentence's type.
                theValue.value = tempString.getValue();
            }

            // Llamamos al handler de notificacion
            ((NmeaParser) callbacks).notifyLog("@gnss.antenna.type");
        } catch (Exception ex) {
            // Any exception, such as a wrong type already stored under the key, is printed and
            // swallowed, and notification is skipped for that sentence.
            ex.printStackTrace();
        } finally {
            // The pooled string is released in finally, so it goes back on both the normal and the
            // exception path.
            tempString.release("AtGNSSANTENNATYPESentenceHandler.ProcessSentence()");
        }
    }
}
