/*
 * Parses a delimited text file line by line into typed cells according to a list of column specs,
 * and passes each parsed row to a handler the caller supplies. Callers add columns, optionally set
 * the separator and the number of lines to skip, then call parseFile. The parser owns one reusable
 * list of CellValue objects, which it resizes to the column count and overwrites on every line.
 * Each field's text is gathered character by character, with double quotes honoured for one column
 * type and runs of spaces collapsed when space is the separator, then converted by column type.
 * Progress can be reported through an optional callback.
 */
package app.csv;

import app.activity.ExtendedTaskCallbacks;
import app.files.FileUtils;

import com.bratania.base.LongOpDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import unnamed.AntennaCodes;

import util.NumberParser;

public final class CsvParser {

    /**
     * Defaults are a comma separator and no skipped lines. Columns start empty, so parseFile
     * returns 2 until a column is added.
     */
    public CsvParser() {
        columns = new ArrayList<>();
        cells = new ArrayList<>();
        separator = ',';
        skipLines = 0;
    }

    /**
     * Type and length of one column. Type 1 is the default, and it is also the type trimmed off
     * the end of the list by parseFile. length is copied into each cell's scale.
     */
    public static class ColumnSpec {
        public int type = 1;
        public int length = -1;
    }

    /**
     * One parsed field, reused from line to line. value holds a Double, Integer or String
     * depending on how it was set, and isEmpty marks a field that had no text.
     */
    public static class CellValue {
        public Object value;
        public int type;
        public boolean isEmpty;
        public int scale;

        /**
         * Returns 0.0 for an empty or null cell. The value is cast to Double, so an Integer stored
         * by setInt fails the cast, is caught, and also yields 0.0.
         */
        public double getDoubleValue() {
            double r = 0.0;
            if (!isEmpty && (value != null)) {
                try {
                    r = (Double) value;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return r;
        }

        public String getStringValue() {
            String r = "";
            if (!isEmpty  && (value != null)) {
                r = (String) value;
            }
            return r;
        }

        /**
         * Marks the cell empty and drops its value, leaving type and scale as they were.
         */
        public void clear() {
            isEmpty = true;
            value = null;
        }

        /**
         * Stores a boxed Double with type 2. The text argument is not kept, and isEmpty is left
         * unchanged.
         */
        public void setDouble(double value, String text) {
            this.type = 2;
            this.value = value;
        }

        /**
         * Same as setDouble, but stores a boxed Integer with type 3.
         */
        public void setInt(int value, String text) {
            this.type = 3;
            this.value = value;
        }
    }

    /**
     * handleRow returning false stops parsing, and parseFile then returns 4. The cells list passed
     * in belongs to the parser and is overwritten for the next line, so a handler that keeps
     * values must copy them.
     */
    public static abstract class RowHandler {

        public RowHandler(int maxCells) {
            this.rowLimit = maxCells;
        }

        public abstract boolean handleRow(int rowIndex, int cellCount, ArrayList<CellValue> cells, Object [] extras);

        protected int rowLimit;
    }

    /**
     * Returns the zero-based index of the new column; the order of columns is the order of fields
     * in each line.
     */
    public int addColumn(int type, int maxLength) {
        ColumnSpec spec = new ColumnSpec();
        spec.type = type;
        spec.length = maxLength;
        this.columns.add(spec);
        return this.columns.size() - 1;
    }

    public void clearColumns() {
        columns.clear();
    }

    public int getColumnCount() {
        return columns.size();
    }

    // Returns 1 on success, 2 if the file cannot be read, 3 on an invalid line, 4 if the handler stopped the parsing
    public int parseFile(String fileName, Charset charSet, RowHandler handler, ExtendedTaskCallbacks progCallbacks, int currentProgress, int maxProgress, Object [] extras) {
        // r holds the result code throughout. Each stage runs only while r is still 1, so the
        // first failure skips every later stage but still reaches the stream closing and the final
        // progress report.
        int r = 1;

        // Progress starts at currentProgress here and is set to maxProgress before every return.
        if (progCallbacks != null) {
            ((LongOpDialog.ProgressCallback) progCallbacks).reportProgress(currentProgress);
        }

        if ((fileName == null) || fileName.isEmpty()) {
            r = 2;
        }

        if (r == 1) {
            // trailing blank columns are not parsed
            while (columns.size() > 0) {
                // The removal changes the stored list itself, so it lasts for later calls and for
                // getColumnCount. Types [2, 1, 3, 1, 1] become [2, 1, 3]; a type-1 column before a
                // non-1 column is kept.
                if (columns.get(columns.size() - 1).type == 1) {
                    columns.remove(columns.size() - 1);
                } else {
                    break;
                }
            }

            // When every column has been trimmed away, the result is 2, the same code as an
            // unreadable file.
            if (columns.size() <= 0) {
                r = 2;
            }
        }

        if (r == 1) {
            File file = new File(fileName);
            FileInputStream fileIn = null;
            InputStreamReader fileReader = null;
            BufferedReader lineReader = null;

            if (!file.exists() || !file.canRead()) {
                r = 2;
            }

            if (r == 1) {
                // The requested charset is passed to FileUtils.detectFileCharset along with the
                // file, and whatever that returns is used for decoding.
                charSet = FileUtils.detectFileCharset(file, charSet);

                try {
                    fileIn = new FileInputStream(file);
                    fileReader = new InputStreamReader(fileIn, charSet);
                    // Because of the 32 KB buffer, the reader reads ahead, so the channel position
                    // used for progress can run ahead of the line being parsed.
                    lineReader = new BufferedReader(fileReader, 32 * 1024);
                } catch (Exception ex) {
                    fileReader = null;
                    lineReader = null;
                    ex.printStackTrace();
                    r = 2;
                }
            }

            if (r == 1) {
                // lineCount includes the skipped lines, so the index given to the handler is the
                // file's one-based line number.
                int linesToSkip = skipLines, lineCount = 0;
                long fileSize = file.length();
                long lastProgress = currentProgress;

                while (linesToSkip-- > 0) {
                    try {
                        lineReader.readLine();
                        lineCount++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        r = 2;
                    }
                }

                if (r == 1) {
                    int columnCount = columns.size();
                    String partial, line = "";

                    // Resizes the shared list to exactly one cell per column and clears every
                    // cell, so cells.size() equals columns.size() in the loop below.
                    if (cells.size() != columnCount) {
                        while (cells.size() > columnCount) {
                            cells.remove(cells.size() - 1);
                        }
                        while (cells.size() < columnCount) {
                            cells.add(new CellValue());
                        }
                    }
                    for (CellValue cell : cells) {
                        cell.clear();
                    }

                    while (r == 1) {
                        try {
                            line = lineReader.readLine();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            r = 2;
                        }
                        if ((line == null) || (r != 1)) {
                            break;
                        }

                        lineCount++;

                        columnCount = columns.size();

                        int pos, length = line.length();
                        // 1: empty line, 2: invalid number, 3: line parsed, 4: unknown column type
                        int lineResult;

                        // Leading characters below space, tabs included, are looked past here; a
                        // line with nothing else counts as empty.
                        for (pos = 0; pos < length; pos++) {
                            if (line.charAt(pos) >= ' ') {
                                break;
                            }
                        }

                        // pos is reset to 0 before the fields are read, so the field loop still
                        // sees the leading characters, and its append rule drops them there.
                        if (pos == length) {
                            lineResult = 1;
                        } else {
                            lineParse:
                            {
                                // every cell starts with the default value of its column type
                                for (int i = 0; i < columnCount; i++) {
                                    ColumnSpec spec = columns.get(i);
                                    CellValue cell = cells.get(i);
                                    cell.clear();
                                    cell.scale = spec.length;

                                    // The switch is on the ordinal AntennaCodes.ordinalOf gives
                                    // for the type, not on the type number. An ordinal outside 0
                                    // to 4 ends the line with result 4 before any field is read.
                                    switch (AntennaCodes.ordinalOf(spec.type)) {
                                        case 0:
                                            break;

                                        case 1:
                                            cell.setDouble(0.0, "");
                                            break;

                                        case 2:
                                            cell.setInt(0, "");
                                            break;

                                        case 3:
                                        case 4:
                                            // Ordinals 3 and 4 both give a string cell of type 4
                                            // with empty text.
                                            cell.type = 4;
                                            cell.value = "";
                                            break;

                                        default:
                                            lineResult = 4;
                                            break lineParse;
                                    }
                                }

                                // Appending a separator makes the last field end on a separator
                                // like the others: with a comma, "a,b" becomes "a,b," and yields
                                // fields a and b.
                                String delimiter = "" + separator;
                                if (!line.endsWith(delimiter)) {
                                    line += delimiter;
                                    length++;
                                }

                                ColumnSpec column = columns.get(0);
                                CellValue _cell = cells.get(0);
                                boolean insideCell = false;
                                int cellCount = 0;
                                pos = 0;
                                StringBuilder cellString = new StringBuilder();

                                // Reading stops once every column has a value, so extra fields on
                                // a line are ignored. A line with fewer fields leaves the
                                // remaining cells at the defaults set above.
                                while ((pos < length) && (cellCount < columnCount)) {
                                    char ch = line.charAt(pos);
                                    boolean found = (ch == separator);

                                    // Only applies outside quotes. A run of spaces at the start of
                                    // a line also acts as a separator, which makes the first field
                                    // empty.
                                    if ((!insideCell && found) && (separator == ' ')) {
                                        // a run of spaces counts as a single separator
                                        while ((pos + 1 < length) && (line.charAt(pos + 1) == ' ')) {
                                            pos++;
                                        }
                                        ch = line.charAt(pos);
                                    }

                                    // The last character always closes the field, even inside an
                                    // unmatched quote, so an open quote cannot swallow the end of
                                    // the line.
                                    boolean atEndOfLine = (pos == length - 1);

                                    // Quotes count only when the raw column type is 4. Each quote
                                    // toggles insideCell and is dropped, so with a comma separator
                                    // the quoted text "1,5" becomes the string 1,5.
                                    if ((column.type == 4) && (ch == '"')) {
                                        insideCell = !insideCell;
                                    } else if ((!insideCell && found) || atEndOfLine) {
                                        // isEmpty is set to false, then set back to true by clear
                                        // when no text was gathered, so an empty field keeps its
                                        // type's default value.
                                        _cell.isEmpty = false;

                                        if (cellString.length() <= 0) {
                                            _cell.clear();
                                        }

                                        boolean isDouble;
                                        double cellDouble;
                                        int cellInt;

                                        switch (AntennaCodes.ordinalOf(column.type)) {
                                            case 0:
                                                _cell.clear();
                                                break;

                                            case 1:
                                                if (_cell.isEmpty) {
                                                    _cell.setDouble(0.0, "");
                                                } else {
                                                    partial = cellString.toString();
                                                    // The text is parsed with two different fallback
                                                    // values, and the two results can differ only when a
                                                    // fallback was used. A mismatch therefore marks the
                                                    // field as not a number and ends the line with
                                                    // result 2, so the row is never handed on.
                                                    cellDouble = NumberParser.parseDouble(partial, -1d);
                                                    isDouble = (cellDouble == NumberParser.parseDouble(partial, -2d));
                                                    if (!isDouble) {
                                                        lineResult = 2;
                                                        break lineParse;
                                                    }
                                                    _cell.setDouble(cellDouble, partial);
                                                }
                                                break;

                                            case 2:
                                                if (_cell.isEmpty) {
                                                    _cell.setInt(0, "");
                                                } else {
                                                    partial = cellString.toString();
                                                    // The same two-fallback check, applied to integers.
                                                    cellInt = NumberParser.parseInt(partial, -1);
                                                    isDouble = (cellInt == NumberParser.parseInt(partial, -2));
                                                    if (!isDouble) {
                                                        lineResult = 2;
                                                        break lineParse;
                                                    }
                                                    _cell.setInt(cellInt, partial);
                                                }
                                                break;

                                            case 3:
                                            case 4:
                                                if (_cell.isEmpty) {
                                                    _cell.type = 4;
                                                    _cell.value = "";
                                                } else {
                                                    // The string keeps inner and trailing blanks; only
                                                    // leading characters at or below space were dropped,
                                                    // by the append rule below.
                                                    partial = cellString.toString();
                                                    _cell.type = 4;
                                                    _cell.value = partial;
                                                }
                                                break;

                                            default:
                                                lineResult = 4;
                                                break lineParse;
                                        }

                                        // insideCell is reset so that an unmatched quote cannot
                                        // carry into the next field.
                                        insideCell = false;
                                        cellString = new StringBuilder();

                                        // column and _cell advance only while columns remain, so
                                        // they never index past the end of either list.
                                        if (++cellCount < columnCount) {
                                            column = columns.get(cellCount);
                                            _cell = cells.get(cellCount);
                                        }
                                    } else if ((cellString.length() > 0) || (ch > ' ')) {
                                        cellString.append(ch);
                                    }
                                    pos++;
                                }

                                // Reached only when every field converted; breaking out of
                                // lineParse earlier keeps the error result instead.
                                lineResult = 3;
                            }
                        }

                        // The outcome depends on the ordinal of lineResult. Ordinal 1 ends parsing
                        // with 3. Ordinal 2 hands the row to the handler, or gives 3 if there are
                        // fewer cells than columns. Any other ordinal moves on to the next line.
                        int state = AntennaCodes.ordinalOf(lineResult);
                        if (state == 1) {
                            r = 3;
                        } else if (state == 2) {
                            if (cells.size() >= columns.size()) {
                                if (handler != null) {
                                    // The count passed is the size of the list, which is the
                                    // column count, not the number of fields found on the line.
                                    if (!handler.handleRow(lineCount, cells.size(), cells, extras)) {
                                        r = 4;
                                    }
                                }
                            } else {
                                r = 3;
                            }
                        }

                        if (progCallbacks != null) {
                            try {
                                // Scaled by the stream's byte position in long arithmetic. With
                                // currentProgress 10, maxProgress 110 and position 2048 of 8192
                                // bytes, the result is 10 + 100 * 2048 / 8192 = 35. It is reported
                                // only when the value changes.
                                long progress = currentProgress + (maxProgress - currentProgress) * fileIn.getChannel().position() / fileSize;
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    ((LongOpDialog.ProgressCallback) progCallbacks).reportProgress((int) progress);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Closes the outermost reader first, then the inner streams. This runs once the file
            // name and column checks have passed, whatever happened after them.
            try {
                if (lineReader != null) {
                    lineReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (progCallbacks != null) {
            ((LongOpDialog.ProgressCallback) progCallbacks).reportProgress(maxProgress);
        }

        return r;
    }

    public void setSkipLines(int skipLines) {
        // A negative count is treated as 0.
        this.skipLines = Math.max(skipLines, 0);
    }

    public void setSeparator(char separator) {
        // The NUL character selects the default comma.
        this.separator = (separator == '\000') ? ',' : separator;
    }

    private final ArrayList<ColumnSpec> columns;
    private final ArrayList<CellValue> cells;
    private int skipLines;
    private char separator;
}
