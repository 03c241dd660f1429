package geo.nadcon;

import app.files.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import numeric.Interpolation;
import encoding.Charsets;

/**
 * NadconGrid implements a BILINEAR interpolation of NADCON grid files.
 * <p/>
 * A grid file starts with a 96-byte little-endian header, followed by one
 * record per grid row.
 * <p/>
 * Interpolated values can be extracted using the interpolate(lat, lon)
 * method.
 */
public class NadconGrid {
    /* Grid file header */
    public GridHeader header = null;
    /* The actual grid */
    public float[][] grid = null;

    /**
     * Open a grid file.
     * <p>
     * If the format is not specified, it is determined from the file extension (.las or .los)
     *
     * @param pathname a grid file embedding a binary NADCON grid
     * @param format   0 or 1 to detect the format from the extension, 2 for .las, 3 for .los
     * @return a NadconGrid instance, holding binary data, or null if the file cannot be read
     */
    public static NadconGrid open(String pathname, int format) {
        // Every failure path returns null. A grid is returned only when the header checks and
        // every row read succeed.
        NadconGrid grid = null;
        boolean ok;
        ok = true;

        File gridfile = new File(pathname);
        // Missing paths, directories and unreadable files return null before any parsing.
        ok = gridfile.exists() && !gridfile.isDirectory() && gridfile.canRead() && ok;
        if (!ok) {
            return null;
        }

        // 0 asks for detection, 1 is an unknown format
        if (format == 0 || format == 1) {
            // Only the extensions "las" and "los" are recognised. Anything else becomes format 1
            // and is rejected below.
            String extension = FileUtils.getFileExtension(pathname, false);
            switch (extension) {
                default:
                    format = 1;
                    break;
                case "las":
                    format = 2;
                    break;
                case "los":
                    format = 3;
                    break;
            }
        }

        // Format only decides whether to proceed: .las and .los files are parsed the same way, and
        // values above 3 pass through unchanged.
        ok = format != 1 && ok;
        if (!ok) {
            return null;
        }


        //
        // Parse the grid file
        RandomAccessFile raf = null;
        try {
            // Open it for read access, using Java RAF
            long size;
            raf = new RandomAccessFile(gridfile, "r");

            // Read header
            GridReader reader;
            GridHeader header;
            reader = new GridReader();
            // A short read, as from a file smaller than 96 bytes, returns null.
            ok = reader.raw.length == (raf.read(reader.raw, 0, reader.raw.length)) && ok;
            if (!ok) {
                return null;
            }

            header = new GridHeader();
            ok = header.readHeader(reader) && ok;
            if (!ok) {
                return null;
            }

            // Expect a known grid
            ok = header.title.equalsIgnoreCase("NADCON EXTRACTED REGION                                 ") & header.gridName.equalsIgnoreCase("NADGRD  ") & header.version == 1 & header.lonCount >= 23 & header.unused == 0;
            // Only NULs are stripped from strings, so trailing spaces stay and the expected title
            // and grid name carry their space padding. The lonCount minimum keeps the header
            // inside the first record.
            if (!ok) {
                return null;
            }

            grid = new NadconGrid();
            grid.header = header;
            grid.grid = new float[header.latCount][];

            // The file is a sequence of (lonCount + 1) * 4 byte records, a 4-byte lead word plus
            // one float per column, and the header fills the first one. With lonCount = 23 a
            // record is (23 + 1) * 4 = 96 bytes, exactly the header size.
            size = (header.lonCount + 1) * Float.BYTES;
            raf.seek(size);
            ok = raf.getFilePointer() == size && ok;

            // Read the grid itself
            int size_i = Float.BYTES * header.lonCount;
            byte[] data = new byte[size_i];
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            // Rows go in file order into grid[0..latCount-1]. The loop stops at the first bad row
            // and the whole grid is discarded.
            for (int i = 0; ok && i < header.latCount; ++i) {
                // Each row record must start with a zero word. readInt is big-endian, which does
                // not matter for a comparison against zero.
                ok = 0 == raf.readInt() && ok;
                // A short read at end of file fails the row.
                ok = ok && size_i == raf.read(data);
                if (ok) {
                    grid.grid[i] = new float[size_i / Float.BYTES];
                    // The float view keeps little-endian order and starts at position 0 each time,
                    // so the one buffer decodes every row freshly read into data.
                    buffer.asFloatBuffer().get(grid.grid[i]);
                }
            }


        } catch (Exception e) {
            // Any I/O or parsing exception is printed and turns into a null result.
            e.printStackTrace();
            ok = false;
        } finally {
            FileUtils.closeQuietly(raf);
        }

        return ok ? grid : null;
    }


    /**
     * Bilinearly interpolate the grid at the given position.
     *
     * @param lat position along the grid rows
     * @param lon position along the grid columns
     * @return the interpolated value, or NaN outside the grid or on error
     */
    public double interpolate(double lat, double lon) {
        // An instance not built by open() has no data and always yields NaN.
        if (header == null || grid == null) {
            return Double.NaN;
        }

        try {
            double dlat_f = lat - header.originX;
            double dlon_f = lon - header.originY;
            // Written as a negation so NaN offsets also return NaN, as do positions before the
            // origin.
            if (!(dlat_f >= 0 && dlon_f >= 0)) {
                return Double.NaN;
            }

            // originX and stepX index the rows (lat), originY and stepY the columns (lon).
            int i = (int) Math.floor(dlat_f / header.stepX);
            int j = (int) Math.floor(dlon_f / header.stepY);

            // The cell and its +1 neighbours must all exist, so points on the last row or column
            // return NaN.
            if (i < 0 || i + 1 >= header.latCount || j < 0 || j + 1 >= header.lonCount) {
                return Double.NaN;
            }


            // Position within the cell. Example: originX 20, stepX 0.25, lat 20.6 gives i = 2 and
            // a row fraction of (0.6 - 0.5) / 0.25 = 0.4.
            dlat_f = (dlat_f - i * header.stepX) / (header.stepX);
            dlon_f = (dlon_f - j * header.stepY) / (header.stepY);

            // Corners go round the cell: a (i, j), b (i, j+1), c (i+1, j+1), d (i+1, j).
            double a = grid[i][j];
            double b = grid[i][j + 1];
            double c = grid[i + 1][j + 1];
            double d = grid[i + 1][j];

            // The last argument is the linear part a + (b - a)·u + (d - a)·v, with u the column
            // fraction and v the row fraction. The first is the cross-term coefficient a - b + c -
            // d.
            double result = Interpolation.bilinear(c - d + (a - b), dlon_f, dlat_f, (d - a) * dlat_f + ((b - a) * dlon_f + a));
            return (result);
        } catch (Exception e) {
            e.printStackTrace();
            return Double.NaN;
        }
    }

    /**
     * Header associated with a NADCON grid file.
     */
    private static final class GridHeader {
        /* Grid file header. */
        //! Title for this region
        public String title;
        //! Expected to be "NADGRD"
        public String gridName;
        //! Number of entries per grid row
        public int lonCount;
        //! Number of grid rows
        public int latCount;
        //! Should be set to 1
        public int version;
        //! Origin along the grid columns
        public float originY;
        //! Spacing between grid columns
        public float stepY;
        //! Origin along the grid rows
        public float originX;
        //! Spacing between grid rows
        public float stepX;
        //! Zeros
        public float unused;

        /**
         * Read the header fields from the reader's 96-byte raw block.
         *
         * @param reader reader holding the raw header bytes
         * @return false if the raw block is missing or not 96 bytes long
         */
        public boolean readHeader(GridReader reader) {
            if (reader.raw == null) {
                return false;
            }
            if (reader.raw.length != 96) {
                return false;
            }
            // Little-endian layout: 56 and 8 bytes of text, three ints, five floats, so 56 + 8 +
            // 3·4 + 5·4 = 96 bytes.
            reader.buffer = ByteBuffer.wrap(reader.raw).order(ByteOrder.LITTLE_ENDIAN);

            title = reader.readString(56);
            gridName = reader.readString(8);
            lonCount = reader.readInt();
            latCount = reader.readInt();
            version = reader.readInt();
            originY = reader.readFloat();
            stepY = reader.readFloat();
            originX = reader.readFloat();
            stepX = reader.readFloat();
            unused = reader.readFloat();
            // The buffer is cleared afterwards, so readFloat and readInt fail until a new one is
            // set, and readString returns "".
            reader.buffer = null;

            return true;
        }

    }


    /**
     * A lightweight reader for NADCON grid headers.
     */
    protected final static class GridReader {
        /* Raw data */
        public byte[] raw = null;
        /* Work buffer */
        public ByteBuffer buffer = null;

        /**
         * Read a float (four bytes)
         */
        public float readFloat() {
            return buffer.getFloat();
        }

        /**
         * Read an int (four bytes)
         */
        public int readInt() {
            return buffer.getInt();
        }

        /**
         * Read a string of length N, dropping trailing NUL bytes
         *
         * @return the string, or an empty string on error
         */
        public String readString(int length) {
            // Never returns null. On any error, such as reading past the buffer, the result is "".
            // An all-NUL field also gives "".
            String result = "";
            int size = length;
            try {
                byte[] data = new byte[size];
                buffer.get(data, 0, size);
                // Strip trailing NUL padding
                while (size > 0 && data[size - 1] == '\0') {
                    --size;
                }
                data = Arrays.copyOf(data, size);
                result = new String(data, Charsets.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Construct a new, unassigned GridReader.
         */
        public GridReader() {
            // Sized to the 96-byte header that readHeader requires.
            this.raw = new byte[96];
            this.buffer = null;
        }
    }
}
