/*
 * Reads a heading from a sentence's first field into parserState.hdt, then increments that
 * record's code counter and sends a log tag through the parser. One pooled NativeString is taken
 * at construction and used as the buffer for every field of every sentence. finalize returns it to
 * the pool.
 */
package app.nmea;

import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class HdtSentenceHandler implements NmeaParser.SentenceParser {

    //Members
    private NativeString fieldReader;

    //Constructors
    public HdtSentenceHandler() {
        // This buffer is overwritten by each extractField call, so calls to parseSentence on the
        // same instance must not overlap.
        fieldReader = NativeStringPool.getInstance().obtain();
    }

    //SentenceCallback interface implementation
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
        try {
            // Reset and timestamp come first, so a sentence with an empty heading field still
            // leaves hdt cleared and freshly stamped.
            parserState.hdt.reset();
            parserState.hdt.updateTimestamp();

            // Get the heading from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 0, null))
                parserState.hdt.heading = fieldReader.parseDouble();

            //Unused
            ((NmeaParser) parser).extractField(sentence, fieldReader, 1, null);

            // Signal that Hdt Sentence has been received to the calling application
            parserState.hdt.code++;
            ((NmeaParser) parser).notifyLog("nmea-$hdt");

        } catch (Exception e) {
            // An exception here skips both the code increment and notifyLog, because they are the
            // last steps in the try block.
            e.printStackTrace();
        }
    }

    //Destroyer
    @Override
    protected void finalize() throws Throwable {

        if (fieldReader != null) {
            NativeStringPool.getInstance().recycle(fieldReader, "HDTSentenceHandler.ProcessSentence()");

            // Nulling the field keeps a second finalize call from recycling the same buffer twice.
            fieldReader = null;
        }

        super.finalize();
    }

}
