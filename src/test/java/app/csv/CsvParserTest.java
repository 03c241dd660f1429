package app.csv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The point-import CSV reader: blank lines are skipped, a quoted text cell keeps its
 * separator, and a cell that is not a number ends the file with result 3 after the rows before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvParserTest {

    @Test
    public void blankLinesSkippedQuotesKeptAndABadNumberStopsTheFile() throws Exception {
        File csv = new File(RuntimeEnvironment.getApplication().getFilesDir(), "points.csv");
        Files.write(csv.toPath(), "P1,1.5\n\n\"P,2\",2.5\nP3,x.y\nP4,4\n".getBytes(StandardCharsets.UTF_8));
        CsvParser parser = new CsvParser();
        parser.setSeparator(',');
        parser.addColumn(4, 1);
        parser.addColumn(2, 10);
        List<String> rows = new ArrayList<>();

        int result = parser.parseFile(csv.getPath(), StandardCharsets.UTF_8, new CsvParser.RowHandler(2) {
            @Override
            public boolean handleRow(int rowIndex, int cellCount, ArrayList<CsvParser.CellValue> cells, Object[] extras) {
                rows.add(rowIndex + ":" + cells.get(0).getStringValue() + "=" + cells.get(1).getDoubleValue());
                return true;
            }
        }, null, 0, 100, null);

        assertEquals(3, result);
        assertEquals(List.of("1:P1=1.5", "3:P,2=2.5"), rows);
    }
}
