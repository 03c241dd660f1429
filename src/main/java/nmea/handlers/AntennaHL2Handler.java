/*
 * Copies field 3 of a sentence into an AntennaL2Height held in parserState.parameters under
 * "@gnss.antenna.hl2", then calls notifyLog with that key. The map keeps a single instance across
 * sentences; its value is cleared to "" before each extraction and replaced only when extraction
 * succeeds.
 */
package nmea.handlers;

import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import app.antenna.AntennaL2Height;
import app.text.NativeString;
import app.text.NativeStringPool;

public class AntennaHL2Handler implements NmeaParser.SentenceParser {

    @Override
    public void parseSentence(NmeaParserCallbacks callbacks, NmeaParser.HandlerEntry thiz, NativeString sender, NativeString sentenceData, Object additionalData, ParserState parserState) {
        NativeString tempString = NativeStringPool.getInstance().obtain();
        try {
            AntennaL2Height theValue;

            theValue = (AntennaL2Height) parserState.parameters.get("@gnss.antenna.hl2");
            if (theValue == null) {
                // No existe, la AntennaL2Height
                theValue = new AntennaL2Height();
                // The new object goes into the map before extraction, so the entry exists even if
                // extraction fails or throws.
                parserState.parameters.put("@gnss.antenna.hl2", theValue);
            } else {
                // ya existe, le ponemos el valor default
                theValue.value = "";
            }

            // Extraemos el dato
            if (((NmeaParser) callbacks).extractField(sentenceData, tempString, 3, null)) {
                theValue.value = tempString.getValue();
            }

            // Llamamos al handler de notificacion
            ((NmeaParser) callbacks).notifyLog("@gnss.antenna.hl2");
        } catch (Exception e) {
            // A failed cast of callbacks to NmeaParser, or of the map entry to AntennaL2Height,
            // ends up here; it is printed and swallowed, and no notification is sent.
            e.printStackTrace();
        } finally {
            tempString.release("AtGNSSANTENNAHL2SentenceHandler.ProcessSentence()");
        }
    }
}
