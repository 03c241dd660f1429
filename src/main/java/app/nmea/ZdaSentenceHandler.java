/*
 * Adds a new DateTimeSentence to parserState.dateTimes for each sentence, after first emptying the
 * list if any stored entry is over one second old. Fields 0 to 5 are read in order into time, day,
 * month, year, hour and minute. Missing date fields default to 1 and missing hour and minute
 * fields default to 0. A pooled NativeString buffers every field and is recycled in finalize.
 */
package app.nmea;

import app.nmea2.DateTimeSentence;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.stxgnsscore.nmeaparser.NmeaParser;
import com.bratania.stxgnsscore.nmeaparser.NmeaParserCallbacks;
import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class ZdaSentenceHandler implements NmeaParser.SentenceParser {

    //Members
    private NativeString fieldReader;

    //Constructors
    public ZdaSentenceHandler() {
        fieldReader = NativeStringPool.getInstance().obtain();
    }

    //SentenceCallback interface implementation
    @Override
    public void parseSentence(NmeaParserCallbacks parser, NmeaParser.HandlerEntry caller, NativeString checksum, NativeString sentence, Object userData, ParserState parserState) {
        try {
            long diff;
            // The same clock value drives the staleness test and stamps the new entry.
            long currentTime = System.currentTimeMillis();
            boolean clear = false;
            // clear becomes true and the loop breaks on the first entry older than 1000 ms, so one
            // stale entry empties the whole list. For example, at 10000 ms an entry stamped 8800
            // is 1200 ms old and causes the list to be cleared. An empty list is never cleared.
            for (DateTimeSentence dateTimeSentence : parserState.dateTimes) {
                diff = currentTime - dateTimeSentence.getTimestamp();
                if (diff > 1000) {
                    clear = true;
                }
                else {
                    clear = false;
                }
                if (clear) {
                    break;
                }
            }
            if (clear) {
                parserState.dateTimes.clear();
            }

            // The entry is added before parsing, so it stays in dateTimes even if a later field
            // throws.
            DateTimeSentence dateTimeSentence = new DateTimeSentence();
            parserState.dateTimes.add2(dateTimeSentence);
            dateTimeSentence.setTimestamp(currentTime);

            // Get the time from sentence
            if (((NmeaParser) parser).extractField(sentence, fieldReader, 0, null))
            {
                // time.parse reads from the shared buffer, so it must complete before fieldReader
                // is reused for the next field.
                dateTimeSentence.time.parse(fieldReader);
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 1, null))
            {
                // toInt converts the whole field text. When the field is absent, the default of 1
                // keeps day, month and year non-zero.
                dateTimeSentence.day = fieldReader.toInt();
            }
            else {
                dateTimeSentence.day = 1;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 2, null))
            {
                dateTimeSentence.month = fieldReader.toInt();
            }
            else {
                dateTimeSentence.month = 1;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 3, null))
            {
                dateTimeSentence.year = fieldReader.toInt();
            }
            else {
                dateTimeSentence.year = 1;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 4, null))
            {
                dateTimeSentence.hour = fieldReader.toInt();
            }
            else {
                // hour and minute default to 0 rather than 1.
                dateTimeSentence.hour = 0;
            }

            if (((NmeaParser) parser).extractField(sentence, fieldReader, 5, null))
            {
                dateTimeSentence.minute = fieldReader.toInt();
            }
            else {
                dateTimeSentence.minute = 0;
            }

            // Signal that ZDA Sentence has been received to the calling application
            dateTimeSentence.code++;
        } catch (Exception e) {
            // An exception leaves the entry in the list with the fields parsed so far, and without
            // incrementing code.
            e.printStackTrace();
        }
    }

    //Destroyer
    @Override
    protected void finalize() throws Throwable {

        if (fieldReader != null) {
            NativeStringPool.getInstance().recycle(fieldReader, "ZDASentenceHandler.ProcessSentence()");

            // Clearing the reference keeps a repeated finalize from recycling the buffer twice.
            fieldReader = null;
        }

        super.finalize();
    }

}
