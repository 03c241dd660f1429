/*
 * Loads a grid of float shift values from a text grid file or from a binary file, and saves a grid
 * to that binary format. Each loader checks the header, fills the public dimension and origin
 * fields, calls allocateRows(true), and only then copies row values into values[row][column]. The
 * binary layout is two identifying strings, the shift code, rows, columns, cell size, easting
 * origin and northing origin, then each row as little-endian floats. Both loaders return null on
 * any failure, and saveBinary reports failure as false.
 */
package app.geoid2;

import android.content.Context;

import app.files.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GeoidGrid {

    /**
     * Written first in every binary file; loadBinary requires an exact match of this and the
     * signature before it reads anything else.
     */
    private static final String GRID_FILE_GUID = "9c1d84f2-2d1e-43cb-84a9-635363f51dbc";
    private static final String GRID_FILE_SIGNATURE = "Example-App:GGRS87-binary-grid-ver:01.00";

    public GridShift shiftType = GridShift.Invalid;
    public int rows = 0;
    public int columns = 0;
    public float cellSize = 0.0f;  // incremental distance between grid values
    /**
     * After a successful load this holds rows arrays of columns floats each, in meters.
     */
    public float[][] values = null;
    public double originEasting = 0.0;
    public double originNorthing = 0.0;


    /**
     * If clearValues is false, every row stays null and must be assigned before values[r][c] is
     * used.
     */
    private void allocateRows(boolean clearValues) {
        // Allocate rows and columns (for a grid/matrix of floats) as:
        // "float[rows][]" (rows dimension contains only the "float[]" columns dimension reference).
        // If 'clearValues' is true, also allocates the columns of each row (all values 0.0f).
        this.values = new float[rows][];
        if (clearValues) {
            for (int r = 0; r < rows; r++) {
                values[r] = new float[columns];   // allocate columns for row
            }
        }
    }

    /**
     * The text file's first five non-blank lines are rows, columns, cell size, origin northing and
     * origin easting; every later non-blank line is one grid row in centimeters.
     */
    public static GeoidGrid load(String znaFilePath, GridShift type) {
        // Values are stored in centimeters, converted to meters after loading.
        File file = new File(znaFilePath);
        boolean createdOK = true;
        if (file.exists() && !file.isDirectory() && file.canRead()) {
            // Grid type determined from the file name.
            if (type == GridShift.Invalid) {
                String fileName = FileUtils.getFileName(znaFilePath).toLowerCase();
                if (fileName.contains("_dn_")) {
                    type = GridShift.HTRS07ToGGRS87_NorthShifts;
                } else if (fileName.contains("_de_")) {
                    type = GridShift.HTRS07ToGGRS87_EastShifts;
                }
            }
            if (type != GridShift.Invalid) {
                GeoidGrid grid = null;
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    int rowIndex, cols;
                    String line;
                    String[] values;
                    // Counts only non-blank lines, so blank lines anywhere never shift the header
                    // positions or the row indexes.
                    int count = 0;
                    int rows = 0;
                    int columns = 0;
                    double cellSize = Double.NaN;
                    double originN = Double.NaN;
                    double originE = Double.NaN;
                    while ((line = raf.readLine()) != null) {
                        line = line.trim();  // leading and trailing spaces removed
                        if (line.isEmpty()) {
                            continue;
                        }
                        switch (count) {
                            case 0:
                                rows = Integer.parseInt(line);
                                break;
                            case 1:
                                columns = Integer.parseInt(line);
                                break;
                            case 2:
                                cellSize = Double.parseDouble(line);
                                break;
                            case 3:
                                originN = Double.parseDouble(line);
                                break;
                            case 4:
                                originE = Double.parseDouble(line);
                                break;
                            default:
                                // Create grid matrix if it does not exist yet.
                                if (grid == null) {
                                    createdOK = ((rows > 0) && (columns > 0)) &&
                                            (!Double.isNaN(cellSize) &&
                                                    !Double.isNaN(originN) &&
                                                    !Double.isNaN(originE));
                                    if (createdOK) {
                                        grid = new GeoidGrid();
                                        grid.shiftType = type;
                                        grid.rows = rows;
                                        grid.columns = columns;
                                        grid.cellSize = (float) cellSize;
                                        grid.originEasting = originE;
                                        grid.originNorthing = originN;
                                        grid.allocateRows(true);
                                    }
                                }
                                if (createdOK) {
                                    // The first data line has count 5, so it becomes row 0.
                                    rowIndex = count - 5;
                                    // A line whose index equals rows is skipped rather than
                                    // stored.
                                    if (rowIndex != rows) {
                                        cols = 0;
                                        int index = 0;
                                        // Splitting on a single whitespace character turns runs of
                                        // spaces into empty tokens, which are skipped below;
                                        // tokens beyond columns are ignored.
                                        values = line.split("\\s");
                                        while (cols < columns) {
                                            if (index >= values.length) {
                                                // A row with fewer than columns values makes the
                                                // whole load fail and return null.
                                                createdOK = false;  // not enough values in row!
                                                break;
                                            }
                                            String rawValue = values[index++].trim();
                                            if (rawValue.isEmpty()) {
                                                continue;
                                            }
                                            // Store value in grid (converting centimeters to meters)
                                            grid.values[rowIndex][cols++] = Float.parseFloat(rawValue) * 0.01F;
                                        }
                                    }
                                }
                                break;
                        }
                        // Stops reading at the first invalid header or short row instead of
                        // parsing the rest of the file.
                        if (!createdOK) {
                            break;
                        }
                        count++;
                    }
                } catch (Exception ex) {
                    // Number format and I/O errors end up here, so a malformed file yields null
                    // rather than an exception.
                    ex.printStackTrace();
                    createdOK = false;
                }
                if (createdOK) {
                    return grid;
                }
            }
        }
        return null;
    }

    public static GeoidGrid loadBinary(String binFilePath) {
        GeoidGrid grid = null;
        try {
            File file = new File(binFilePath);
            if (file.exists() && !file.isDirectory() && file.canRead()) {
                try (FileInputStream fis = new FileInputStream(file);
                     DataInputStream dis = new DataInputStream(fis)) {
                String str = dis.readUTF();
                // A file that does not begin with the expected identifier or signature returns
                // null without raising an exception.
                if (str != null && str.equals(GRID_FILE_GUID)) {
                    str = dis.readUTF();
                    if (str.equals(GRID_FILE_SIGNATURE)) {
                        // Start reading file
                        GridShift gridType = GridShift.fromCode(dis.readInt());
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        float cellSize = dis.readFloat();
                        // Read in the same order saveBinary writes them: easting first, then
                        // northing.
                        double hOrigin = dis.readDouble();
                        double vOrigin = dis.readDouble();
                        if ((gridType != GridShift.Invalid) && (rows > 0) && (cols > 0)) {
                            // Create empty grid.
                            grid = new GeoidGrid();
                            grid.shiftType = gridType;
                            grid.rows = rows;
                            grid.columns = cols;
                            grid.cellSize = cellSize;
                            grid.originNorthing = vOrigin;
                            grid.originEasting = hOrigin;
                            grid.allocateRows(true);
                            // Time to read the grid values.
                            byte[] buffer = new byte[cols * Float.BYTES];  // buffer for 1 row in bytes
                            ByteBuffer buff = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);   // binary data is in little-endian
                            float[] row = new float[buffer.length / Float.BYTES];
                            for (int r = 0; r < rows; r++) {
                                // A file shorter than rows full rows throws EOFException here,
                                // which is caught below and turns the result into null.
                                dis.readFully(buffer);   // read next row from grid
                                // extract floats from row buffer and copy them to grid row
                                ((Buffer) buff).position(0);
                                buff.asFloatBuffer().get(row);
                                // Copies into the row that allocateRows created, so the reused row
                                // array never ends up shared between grid rows.
                                System.arraycopy(row, 0, grid.values[r], 0, cols);
                            }
                        }
                    }
                }
                // close file
                dis.close();
                fis.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            grid = null;
        }
        return grid;
    }

    /**
     * Writes the same layout that loadBinary reads, then asks the media scanner to index the file.
     */
    public boolean saveBinary(Context context, String path) {
        boolean saved = true;
        boolean added = false;
        try (FileOutputStream fos = new FileOutputStream(path);
             DataOutputStream dos = new DataOutputStream(fos)) {
            // Start by writing file type and version.
            dos.writeUTF(GRID_FILE_GUID);
            dos.writeUTF(GRID_FILE_SIGNATURE);
            // Write grid data.
            dos.writeInt(shiftType.code());
            dos.writeInt(rows);
            dos.writeInt(columns);
            dos.writeFloat(cellSize);
            dos.writeDouble(originEasting);
            dos.writeDouble(originNorthing);
            // Time to write the grid values.
            byte[] buffer = new byte[columns * Float.BYTES];  // buffer for 1 row in bytes
            ByteBuffer buff = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);   // must save binary data in little-endian
            for (int r = 0; r < rows; r++) {
                ((Buffer) buff).position(0);
                float[] row = values[r];
                buff.asFloatBuffer().put(row);
                dos.write(buffer);  // write bytes in row buffer to file
            }
            // Close file streams.
            dos.close();
            fos.close();
        } catch (Exception ex) {
            // On a write failure the method returns early and the media scanner is not notified.
            saved = false;
            ex.printStackTrace();
            return saved;
        }
        try {
            // A failure to notify the scanner is only logged; the file is already written, so the
            // result stays true.
            FileUtils.notifyMediaScanner(context, path, added);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return saved;
    }

}
