/*
 * Writes test text to a temporary file in ISO-8859-1 and loads it with MapParser.load(outType,
 * path), then checks the typed records built one per line. outType 2 reads a PREGEO GPS block: a
 * reference point, its time stamps and a vector, plus a measure line ending in the vertical mark.
 * outType 3 reads map-extract points whose name suffix picks the record class, and it refuses a
 * GPS line, so load returns false.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MapParser's dispatch by line type: the record built for each line (the type ids that
 * PregeoImporter switches on), for a PREGEO GPS block (outType 2) and for the suffixed points of a
 * map extract (outType 3).
 */
public class MapParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text through its own stream into a fresh file from the rule, and asserts that the
     * load succeeded, so every caller gets a parser that already holds its records.
     */
    private MapParser load(int outType, String text) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        MapParser parser = new MapParser(null);
        // A false return here means the parser rejected some line for this outType.
        assertTrue("load failed", parser.load(outType, file.getPath()));
        return parser;
    }

    @Test
    public void pregeoGpsBlockGivesReferenceDateAndVector() throws Exception {
        // Line types 1, 6 and 2 give a reference, its time stamps and a vector, one record each,
        // so three records in all.
        MapParser parser = load(2,
                "1|BASE|4398000.000,1000000.000,4500000.000|1.500|ref|\r\n"
                + "6|L2|15122020-10:30|15122020-10:45|RTK|\r\n"
                + "2|P1|1.000,2.000,3.000|0.1,0,0,0.2,0,0.3|PDOP=2|1.800|note|\r\n");

        List<AbstractRecord> records = parser.getRecords();
        assertEquals(3, records.size());

        GeodeticPointRecord base = (GeodeticPointRecord) records.get(0);
        assertEquals("BASE", base.name);
        assertEquals(1.5, base.elevationOffset, 0.0);

        // the line after a reference is its time stamp, found as PregeoImporter finds it
        DateTimeParser time = (DateTimeParser) parser.findNextRecord(0, 18);
        // "15122020-10:30" reads as day 15, month 12, year 2020, then hour 10 and minute 30, taken
        // from the first of the two time stamps.
        assertEquals(15, time.day);
        assertEquals(12, time.month);
        assertEquals(2020, time.year);
        assertEquals(30, time.minute);

        ObservationRecord vector = (ObservationRecord) records.get(2);
        // A type-2 line becomes a record with type id 6, so record ids are not the line's leading
        // number.
        assertEquals(6, vector.getTypeId());
        assertEquals("P1", vector.name);
        assertEquals(3.0, vector.position.zCoord, 0.0);
        // covZz is the sixth value of "0.1,0,0,0.2,0,0.3". dopThreshold is parsed out of "PDOP=2",
        // and precision and suffix are the next two fields.
        assertEquals(0.3, vector.covZz, 0.0);
        assertEquals(2.0, vector.dopThreshold, 0.0);
        assertEquals(1.8, vector.precision, 0.0);
        assertEquals("note", vector.suffix);

        // a renamed point is renamed in every record that names it
        assertEquals(1, parser.replaceValue("p1", "P1-1"));
        // The replaceValue call above found "P1" from "p1", so the match ignores case. It returned
        // 1 replacement, and the name is changed on the record object itself.
        assertEquals("P1-1", vector.name);
    }

    @Test
    public void mapExtractPointsAreTypedBySuffix() throws Exception {
        // In type-8 lines the last character of the point name picks the record: T and S get their
        // own classes, L gives type id 41 and % gives 38. The fields after the two coordinates are
        // optional.
        MapParser parser = load(3,
                "8|12T|100.0|200.0|1|2\r\n"
                + "8|12S|101.0|201.0|1|2\r\n"
                + "8|13L|102.0|202.0\r\n"
                + "8|14%|103.0|203.0\r\n");

        List<AbstractRecord> records = parser.getRecords();
        assertEquals(4, records.size());
        assertTrue(records.get(0) instanceof SuffixTRecord);
        assertTrue(records.get(1) instanceof SuffixSRecord);
        assertEquals(41, records.get(2).getTypeId());
        assertEquals(38, records.get(3).getTypeId());
        // The stored name keeps its suffix character.
        assertEquals("12S", records.get(1).getValue(0));
    }

    @Test
    public void aMeasureLineEndingInTheVerticalMarkIsRead() throws Exception {
        // as PregeoExporter writes it for a point missing its coordinates
        MapParser parser = load(2, "4|A|B|-30.00000|*V*|\r\n");

        // The second and third fields become the label and description, even though the line ends
        // in *V* instead of coordinates.
        NamedPairRecord pair = (NamedPairRecord) parser.getRecords().get(0);
        assertEquals("A", pair.label);
        assertEquals("B", pair.description);
    }

    @Test
    public void aGpsLineIsRefusedOutsideThePregeoFormat() throws Exception {
        // The same reference line that outType 2 accepts.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("1|BASE|4398000.000,1000000.000,4500000.000|1.500|\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        assertFalse(new MapParser(null).load(3, file.getPath()));
    }
}
