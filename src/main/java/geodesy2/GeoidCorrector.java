/*
 * Holds one geoid undulation grid, loads it from a file when it is first needed, and uses it to
 * move heights between the ellipsoid and the geoid. isGridLoaded picks a loader by the ordinal of
 * the stored format. Some formats are parsed here into a GeoidGrid with radian extents and an
 * on-demand row reader, others go to loader classes or to the native library through a handle.
 * interpolateUndulation finds the grid cell, reads its four corner values and blends them
 * according to the UndulationMode. applyUndulation then subtracts or adds the result. The setters
 * release the grid before changing the format or a name and then persist the state, so the next
 * query reloads.
 */
package geodesy2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.db.GeoidQueries;
import app.files.FileUtils;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;

import com.bratania.stxrefsys.GeoidFileFormat;
import com.bratania.stxrefsys.StxRefSysLib;
import com.bratania.stxrefsys.UndulationMode;

import numeric.Interpolation;
import numeric.MathUtil;
import app.survey.Ratios;

import util.CoordOriginWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Geoid undulation grid loader.
 * Loads undulation data and converts between ellipsoidal and orthometric heights.
 */
public class GeoidCorrector extends AbstractTransform implements GridTransform
{
    /**
     * Held weakly so this object does not keep its registry reachable. translate falls back to the
     * raw name when the referent is gone.
     */
    private final WeakReference<CoordinateRegistry> owner;
    /**
     * The ordinal of this value selects the loading branch in isGridLoaded and the FILEFMT text
     * written by loadParams.
     */
    private GeoidFileFormat format;
    /**
     * Name slots 0, 1, 3 and 4 as addressed by getGridName and setFileName. Only fileName0,
     * resolved through the registry alias, is opened when loading.
     */
    private String fileName0, fileName1, fileName3, fileName4;
    // grid used for data loading
    private TransformMarker grid;

    /**
     * Creates a new object to be registered.
     * @param creator object that instantiates this object.
     */
    public GeoidCorrector(CoordinateRegistry creator)
    {
        // The factory of the creating registry is handed to the base transform.
        super(creator.getFactory());
        owner = new WeakReference<>(creator);
        fileName0 = "";
        fileName1 = "";
        fileName3 = "";
        fileName4 = "";
        // Starts with the not-valid format. The load path is only chosen later from whatever
        // format setFormat stores.
        format = GeoidFileFormat.rs_gmdff_NotValid;
        // Declared as a TransformMarker, but every method casts it to GeoidGridModel, so it must
        // always hold that type.
        grid = new GeoidGridModel();
    }

    /**
     * Converts the absolute height (from the geoid reference ellipsoid)
     * into a gravimetricVal height (from the equipotential geoid mean sea level surface)
     * using the model specified.
     * @param src input point in latitude-longitude system with absolute height from the reference geoid.
     * @param dst result 3D coordinate point.
     * @return true when successful.
     */
    @Override
    public boolean toGeographic(UndulationMode model, GeodeticPoint src, GeodeticPoint dst)
    {
        boolean success = false;
        Point3D dstPoint = new Point3D();
        // Latitude, longitude and altitude are packed as x, y and z. convertPoint subtracts the
        // undulation from z.
        if (convertPoint(model, new Point3D(src.latitude, src.longitude, src.altitude), dstPoint))
        {
            // dst is written only on success. On failure it keeps whatever it held before.
            dst.set(dstPoint.xCoord, dstPoint.yCoord, dstPoint.zCoord);
            success = true;
        }
        return success;
    }

    /**
     * Indicates if the grid file is loaded or not, loading it when needed.
     * @return true when the grid file is loaded.
     */
    @Override
    public boolean isGridLoaded()
    {
        // Returns at once once the model reports loaded, so the file is read only once until
        // releaseGrid clears the model.
        boolean success = ((GeoidGridModel)grid).isLoaded();
        if (!success)
        {
            CoordinateRegistry registry = owner.get();
            // Only slot 0 is used for loading, after the registry maps it through getAlias.
            String fileName = registry.getAlias(fileName0);
            // The case labels are GeoidFileFormat ordinals. An ordinal with no case leaves success
            // false.
            switch (format.ordinal()) {
                // Binary grid with a 146-byte little-endian header parsed here. Values are not
                // read up front: a GridRowReader later pulls rows from the open file.
                case 2:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    File file = new File(fileName);
                    // A missing path, a directory or an unreadable file ends this branch with
                    // false.
                    success = file.exists() && !file.isDirectory() && file.canRead();
                    if (!success)
                        break;
                    RandomAccessFile gridFile = null;
                    try
                    {
                        // If opening fails, success is cleared and the following break returns
                        // false.
                        gridFile = new RandomAccessFile(file, "");
                    }
                    catch (Exception ex)
                    {
                        success = false;
                    }
                    if (!success)
                        break;
                    try
                    {
                        BinaryRecordReader header = new BinaryRecordReader();
                        // A short read, i.e. fewer than 146 bytes, fails the load.
                        success = gridFile.read(header.buffer, 0, 146) == 146;
                        if (!success)
                            break;
                        // parse the 146 bytes header
                        byte[] headerBytes = header.buffer;
                        short version = 0;
                        String title = null;
                        double minX = 0.0, maxX = 0.0, minY = 0.0, maxY = 0.0, cellHeight = 0.0, cellWidth = 0.0;
                        int rows = 0, cols = 0;
                        boolean parsed = false;
                        if (headerBytes != null && headerBytes.length == 146)
                        {
                            // Fields are read in sequence: a 2-byte version, a 14-byte title, a
                            // 32-byte skipped field, six doubles for the extent and the cell
                            // sizes, two int sizes, four skipped doubles and 10 reserved bytes.
                            // That gives 2+14+32+48+8+32+10 = 146 bytes, which is exactly the
                            // buffer.
                            header.data = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
                            version = header.data.getShort();
                            title = header.readString(14);
                            header.readString(32);
                            minX = header.readDouble();
                            maxX = header.readDouble();
                            minY = header.readDouble();
                            maxY = header.readDouble();
                            cellHeight = header.readDouble();
                            cellWidth = header.readDouble();
                            rows = header.data.getInt();
                            cols = header.data.getInt();
                            header.readDouble();
                            header.readDouble();
                            header.readDouble();
                            header.readDouble();
                            byte[] reserved = new byte[10];
                            header.data.get(reserved, 0, 10);
                            // The ByteBuffer view is dropped once parsing is done. Only the values
                            // copied into locals are used afterwards.
                            header.data = null;
                            parsed = true;
                        }
                        if (!parsed)
                            return false;
                        // All three checks must hold: version 1, at least a 2 by 2 grid, and the
                        // exact title text. Any mismatch returns false before a grid is built.
                        success = version == 1;
                        success &= hasValidGridSize(rows, cols);
                        success &= title.compareTo("TNL GRID FILE") == 0;
                        if (!success)
                            return false;
                        GeoidGrid gridInfo = new GeoidGrid(4);
                        gridInfo.rows = rows;
                        gridInfo.cols = cols;
                        GeoidGrid.ExtentParams params = (GeoidGrid.ExtentParams) gridInfo.params;
                        // Extents are stored in radians because interpolateUndulation compares
                        // radian coordinates against them. Rows span the X range and columns span
                        // the Y range.
                        params.minX = GeoMath.degreesToRadians(minX);
                        params.maxX = GeoMath.degreesToRadians(maxX);
                        params.minY = GeoMath.degreesToRadians(minY);
                        params.maxY = GeoMath.degreesToRadians(maxY);
                        params.cellWidth = GeoMath.degreesToRadians(cellWidth);
                        params.cellHeight = GeoMath.degreesToRadians(cellHeight);
                        // The open RandomAccessFile is handed to the row reader and is not closed
                        // here, because rows are fetched from it during interpolation.
                        GridRowReader.RowSource config = new GridRowReader.RowSource();
                        config.file = gridFile;
                        config.rows = rows;
                        config.cols = cols;
                        gridInfo.rowProvider = new GridRowReader(config);
                        // The model's own result becomes the result of this call.
                        return model.loadGrid(gridInfo);
                    }
                    catch (Exception ex)
                    {
                        // An exception after the file was opened returns the success flag as it
                        // stood when the exception was raised.
                        ex.printStackTrace();
                        return success;
                    }
                }
                case 3:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    // The remaining numbered formats are handed whole to dedicated loaders that
                    // fill the model directly.
                    success = GridLoader2.loadGrid(fileName, model);
                    break;
                }
                case 4:
                {
                    // This format is loaded by the native library. The model keeps only a handle
                    // and no in-memory values.
                    GeoidGridModel model = (GeoidGridModel)grid;
                    File file = new File(fileName);
                    success = file.exists() && !file.isDirectory() && file.canRead();
                    if (success)
                    {
                        // the grid is loaded by the native library
                        long geoidHandle = StxRefSysLib.refsys_allocategeoid();
                        // A zero handle, or a nonzero status from loading the grid, fails the
                        // load.
                        if (geoidHandle == 0L
                                || StxRefSysLib.refsys_geoidloadgrid(geoidHandle, fileName) != 0)
                            return false;
                        // The model is reset and then marked as kind 5 with the handle stored.
                        // interpolateUndulation takes the native lookup when the model has no
                        // value rows but has a handle.
                        model.loadGrid(null);
                        model.gridInfo.kind = 5;
                        model.geoidHandle = geoidHandle;
                    }
                    break;
                }
                case 5:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    success = GridFileLoader.load(fileName, model);
                    break;
                }
                case 6:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    success = GridFileReader.loadGridFile(fileName, model);
                    break;
                }
                case 7:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    success = GridFileReader3.loadGrid(fileName, model);
                    break;
                }
                case 8:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    success = AsciiGridReader.load(fileName, model);
                    break;
                }
                case 9:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    success = GridLoader.load(fileName, model);
                    break;
                }
                case 10:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    success = GridFileReader2.load(fileName, model);
                    break;
                }
                case 11:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    File file = new File(fileName);
                    success = file.exists() && !file.isDirectory() && file.canRead();
                    if (!success)
                        break;
                    RandomAccessFile gridFile = null;
                    try
                    {
                        gridFile = new RandomAccessFile(file, "");
                    }
                    catch (Exception ex)
                    {
                        success = false;
                    }
                    if (!success)
                        break;
                    try
                    {
                        // The header is read as a fixed 96-byte block and then decoded by
                        // GridHeader.
                        ByteReader rawHeader = new ByteReader();
                        success = gridFile.read(rawHeader.header, 0, 96) == 96;
                        if (!success)
                            break;
                        GridHeader header = new GridHeader(null);
                        success = header.read(rawHeader);
                        if (!success)
                            break;
                        // the byte order is marked with 'L' or 'B'
                        int byteOrderMark = header.format;
                        success = byteOrderMark == 76 || byteOrderMark == 66;
                        // Exactly one subgrid is accepted. subgridCount becomes the row count and
                        // recordSize the column count, and both must be at least 2.
                        success &= header.gsCount == 1;
                        success &= hasValidGridSize(header.subgridCount, header.recordSize);
                        if (!success)
                            return false;
                        // Mark 76 selects little-endian. Mark 66, the only other value that
                        // passes, selects big-endian.
                        ByteOrder order = byteOrderMark == 76 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
                        GeoidGrid gridInfo = new GeoidGrid(4);
                        gridInfo.rows = header.subgridCount;
                        gridInfo.cols = header.recordSize;
                        GeoidGrid.ExtentParams params = (GeoidGrid.ExtentParams) gridInfo.params;
                        // minX comes from the semiMajorAxis field and maxX adds rows times the
                        // originLat step. For example, 10 degrees, 5 rows and a 0.5 step give maxX
                        // = 12.5 degrees.
                        params.minX = GeoMath.degreesToRadians(header.semiMajorAxis);
                        params.maxX = GeoMath.degreesToRadians(header.subgridCount * header.originLat + header.semiMajorAxis);
                        // The start of the Y range is first wrapped with
                        // GeoMath.wrapDegreesSigned. maxY is then built from the wrapped value
                        // plus columns times the originLon step.
                        double minY = GeoMath.wrapDegreesSigned(header.semiMinorAxis);
                        params.minY = GeoMath.degreesToRadians(minY);
                        params.maxY = GeoMath.degreesToRadians(minY + header.recordSize * header.originLon);
                        params.cellWidth = GeoMath.degreesToRadians(header.originLat);
                        params.cellHeight = GeoMath.degreesToRadians(header.originLon);
                        GridRowReader2.GridHeader config = new GridRowReader2.GridHeader();
                        config.file = gridFile;
                        config.rows = header.subgridCount;
                        config.cols = header.recordSize;
                        config.byteOrder = order;
                        // The header's gridSpacing field is passed to the row reader as its
                        // no-data value.
                        config.noDataValue = header.gridSpacing;
                        gridInfo.rowProvider = new GridRowReader2(config);
                        return model.loadGrid(gridInfo);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        return success;
                    }
                }
                case 12:
                {
                    GeoidGridModel model = (GeoidGridModel)grid;
                    File file = new File(fileName);
                    success = file.exists() && !file.isDirectory() && file.canRead();
                    if (!success)
                        break;
                    RandomAccessFile gridFile = null;
                    try
                    {
                        gridFile = new RandomAccessFile(file, "");
                    }
                    catch (Exception ex)
                    {
                        success = false;
                    }
                    if (!success)
                        break;
                    try
                    {
                        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
                        // A fixed 54-byte little-endian header whose fields are walked only to
                        // reach the offset of the data block.
                        ByteReader2 headerReader = new ByteReader2(order, 54);
                        success = gridFile.read(headerReader.bytes, 0, headerReader.bytes.length)
                                == headerReader.bytes.length;
                        if (!success)
                            break;
                        // read the header fields up to the offset of the data block
                        int dataOffset;
                        if (headerReader.bytes.length >= 54)
                        {
                            try
                            {
                                // The skipped fields take 6+1+1+1+14+1+8+4+6+8 = 50 bytes. The int
                                // read next sits at bytes 50 to 53, the end of the header.
                                headerReader.readString(6);
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readString(14);
                                headerReader.readByte();
                                headerReader.readString(8);
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readString(6);
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                headerReader.readByte();
                                dataOffset = headerReader.readInt();
                                success = true;
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                dataOffset = 0;
                                success = false;
                            }
                        }
                        else
                        {
                            dataOffset = 0;
                            success = false;
                        }
                        if (!success)
                            break;
                        // The offset counts from the end of the header. It is rejected when
                        // negative, when it lies past the end of the file, or when it leaves more
                        // than Integer.MAX_VALUE bytes, because the whole rest of the file goes
                        // into one array sized by an int cast.
                        long remaining = gridFile.length() - gridFile.getFilePointer();
                        if (dataOffset < 0 || dataOffset > remaining
                                || remaining - dataOffset > Integer.MAX_VALUE)
                            return false;
                        // For example, in a 1000-byte file with an offset of 46, the seek lands at
                        // byte 100 and the next read takes the last 900 bytes.
                        gridFile.seek(gridFile.getFilePointer() + dataOffset);
                        ByteReader2 dataReader = new ByteReader2(order,
                                (int) (gridFile.length() - gridFile.getFilePointer()));
                        int read = gridFile.read(dataReader.bytes, 0, dataReader.bytes.length);
                        success = read == dataReader.bytes.length;
                        if (!success)
                            return false;
                        // The grid description is parsed from the data block itself. width becomes
                        // the row count and height the column count, and both are checked to be at
                        // least 2.
                        HeaderParser header = new HeaderParser();
                        success = header.parse(dataReader);
                        success = success && hasValidGridSize(header.width, header.height);
                        if (!success)
                            return false;
                        GeoidGrid gridInfo = new GeoidGrid(4);
                        gridInfo.rows = header.width;
                        gridInfo.cols = header.height;
                        GeoidGrid.ExtentParams params = (GeoidGrid.ExtentParams) gridInfo.params;
                        params.minX = GeoMath.degreesToRadians(header.latitude);
                        // maxX is latitude plus width times the azimuth step. maxY is the wrapped
                        // longitude plus height times the rotation step, all converted from
                        // degrees.
                        params.maxX = GeoMath.degreesToRadians((double) header.width * header.azimuth + header.latitude);
                        double minY = GeoMath.wrapDegreesSigned(header.longitude);
                        params.minY = GeoMath.degreesToRadians(minY);
                        params.maxY = GeoMath.degreesToRadians((double) header.height * header.rotation + minY);
                        params.cellWidth = GeoMath.degreesToRadians(header.azimuth);
                        params.cellHeight = GeoMath.degreesToRadians(header.rotation);
                        RasterRowReader.RowReaderOptions config = new RasterRowReader.RowReaderOptions();
                        config.file = gridFile;
                        config.rows = header.width;
                        config.cols = header.height;
                        config.byteOrder = order;
                        // This format uses a fixed no-data value of 1E20 instead of one read from
                        // the file.
                        config.noDataValue = 1E20F;
                        gridInfo.rowProvider = new RasterRowReader(config);
                        return model.loadGrid(gridInfo);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        return success;
                    }
                }
                default:
                    break;
            } //switch
        } //if
        return success;
    }

    /**
     * Returns the undulation at the given point.
     * @param pt point in lat-lon
     * @return true when the value is available
     */
    @Override
    public boolean getGridValue(UndulationMode model, LatLon pt, double[] undulation)
    {
        // Converts the position to a Point2D and lets interpolateUndulation fill undulation[0],
        // which is set to 0.0 on failure.
        return interpolateUndulation(model, pt.toPoint2D(), undulation);
    }

    /**
     * Checks is the grid data are available for interpolation.
     * @return true when data are available
     */
    @Override
    public boolean isGridAvailable()
    {
        return ((GeoidGridModel)grid).isLoaded();
    }

    /**
     * Returns the name of a grid file.
     * @param index value that indicates the grid file name to return
     * @return the name of the grid file selected by index.
     */
    @Override
    public String getGridName(int index)
    {
        String fileName = "";
        // Slots 0, 1, 3 and 4 are returned. Any other index yields the initial empty name.
        switch (index)
        {
            case 0:
                fileName = fileName0;
                break;
            case 1:
                fileName = fileName1;
                break;
            case 3:
                fileName = fileName3;
                break;
            case 4:
                fileName = fileName4;
                break;
            default:
                break;
        }
        return fileName;
    }

    /**
     * Converts the geoid gravimetricVal heights (from the equipotential geoid mean sea level surface)
     * into absolute height (from the geoid reference ellipsoid)
     * using the model specified.
     * @param src input point in latitude-longitude system with height from the geoid gravimetricVal system.
     * @param dst result 3D coordinate point.
     * @return true when successful.
     */
    @Override
    public boolean fromGeographic(UndulationMode model, GeodeticPoint src, GeodeticPoint dst)
    {
        boolean success = false;
        Point3D dstPoint = new Point3D();
        // orthometricToEllipsoidal adds the undulation, so the result height is H + N.
        if (orthometricToEllipsoidal(model, new Point3D(src.latitude, src.longitude, src.altitude), dstPoint))
        {
            dst.set(dstPoint.xCoord, dstPoint.yCoord, dstPoint.zCoord);
            success = true;
        }
        return success;
    }

    /**
     * Kind of the current grid file
     * @return 1 when no grid is loaded or its kind is unknown, otherwise 2 or 3 depending on the grid kind
     */
    @Override
    public int getGridKind()
    {
        // May trigger loading through isGridLoaded. A grid that cannot be loaded reports 1.
        if (!isGridLoaded())
            return 1;

        // Internal kind 2 maps to 3, and kinds 1, 3, 4 and 5 map to 2. Kinds 1 and 4 become 3 and
        // 5 when their rows are reversed, so the reversal never changes the reported kind.
        int kind = ((GeoidGridModel) grid).gridInfo.kind;

        switch (kind) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
            case 4:
            case 5:
                return 2;
        }
        return 1;
    }

    /**
     * Resolves a file name through the owning registry.
     * @param fileName the file name stored on database
     * @return the resolved file name
     */
    @Override
    public String translate(String fileName)
    {
        CoordinateRegistry register = owner.get();
        // With the registry gone, the name is returned unchanged instead of being looked up.
        return register == null ? fileName : register.lookupName(fileName);
    }

    /**
     * Applies the transformation to the input point according to the model selected.
     * @param src input point.
     @param dst result point.
     @return true if successful.
     */
    @Override
    public boolean convertPoint(UndulationMode model, Point3D src, Point3D dst)
    {
        // Passes true, so the undulation is subtracted: h − N.
        return applyUndulation(model, true, src, dst);
    }

    /**
     * Releases memory allocated.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Resets the grid model before base finalization runs.
        releaseGrid();
        super.finalize();
    }

    // -------------------------------------------------------------------------------------------
    // protected interface
    // -------------------------------------------------------------------------------------------

    /**
     * Stores the state of the object on database.
     */
    @Override
    protected boolean loadParams()
    {
        boolean success = true;
        // An undefined transform writes nothing and still reports success.
        if (!isUndefined())
        {
            SqliteHelper sqliteHelper = databaseRef.get();
            ContentValues values = new ContentValues();
            values.put("UID", transformCode);
            values.put("NAME", transformAlias);
            String fileFormat;
            // The FILEFMT text is picked by format ordinal. Ordinal 13 gets the in-memory label.
            switch (getFormat().ordinal())
            {
                case 2:
                    fileFormat = "";
                    break;
                case 3:
                    fileFormat = "";
                    break;
                case 4:
                    fileFormat = "";
                    break;
                case 11:
                    fileFormat = "";
                    break;
                case 13:
                    fileFormat = "INMEMORY";
                    break;
                default:
                    fileFormat = "";
                    break;
            }
            values.put("FILEFMT", fileFormat);
            // The four name columns are filled from getGridName with indices 0 to 3.
            values.put("FILENAME1", getGridName(0));
            values.put("FILENAME2", getGridName(1));
            values.put("FILENAME3", getGridName(2));
            values.put("FILENAME4", getGridName(3));
            // insert or update
            if (transformId < 0)
            {
                // A negative id means the row has not been stored yet. The insert's row id is kept
                // as the new id, and a negative result reports failure.
                transformId = (int) sqliteHelper.insertRow("Geoids", "", values);
                success = transformId >= 0;
            }
            else
            {
                // An existing row is updated by id. When zero rows are affected, false is
                // returned.
                values.put("", transformId);
                if (sqliteHelper.updateRows("Geoids",
                        values, "",
                        new String[]{ String.valueOf(transformId)}) == 0)
                    success = false;
            }
        }
        return success;
    }

    /**
     * Releases the grid associated to the transformation
     * @return true when grid is released
     */
    public boolean releaseGrid()
    {
        // Resetting the model to null makes the next isGridLoaded call read the file again. The
        // result is always true.
        if (grid != null)
            ((GeoidGridModel)grid).loadGrid(null);
        return true;
    }

    /**
     * Checks that the grid has enough rows and columns for cell interpolation.
     * @param rows number of rows read from the grid header
     * @param cols number of columns read from the grid header
     * @return true when both sizes are usable
     */
    private static boolean hasValidGridSize(int rows, int cols)
    {
        // Interpolation reads cell n and n+1 and clamps to index rows-2 or cols-2. A single row or
        // column would give index -1, so 2 is the minimum.
        return rows >= 2 && cols >= 2;
    }

    /**
     * Returns the dundulation file format of this object.
     * @return the file format of current undulation file.
     */
    public GeoidFileFormat getFormat() { return format; }

    /**
     * Exports the geoid undulation file on ugf format.
     * @param context App context
     * @param format the file format to write.
     * @param fileName the destination absolute filename.
     * @return true if successful
     */
    @Override
    public boolean importGridFile(Context context, GeoidFileFormat format, String fileName)
    {
        // currently this function creates only ugf geoid files
        boolean result = ((GeoidGridModel)grid).isLoaded(); // is already loaded
        // Checks the loaded flag directly, so this call never triggers loading. An unloaded grid
        // returns false without writing.
        if (result)
            switch (format.ordinal())
            {
                // Only ordinal 4 writes a file. Every other format returns false.
                case 4: // only one grid format is supported (ugf)
                {
                    // check if pointer is OK
                    TransformMarker _grid = grid;
                    File file = new File(fileName);
                    result = _grid != null;
                    // delete file if exists
                    if (file.exists())
                        result = !file.isDirectory() && file.delete();
                    // create file
                    if (result)
                        try
                        {
                            result = file.createNewFile();
                        }
                        catch (Exception ex)
                        {
                            result = false;
                            ex.printStackTrace();
                        }
                    // write UGF structure
                    if (result)
                        try
                        {
                            // The header fields after the two leading byte arrays take 48 bytes of
                            // extent and cell sizes in degrees, 8 bytes of sizes, 24 bytes of
                            // three doubles (a -9999 no-data marker and two zeros), 14 reserved
                            // bytes, two unit bytes and 2 reserved bytes, 98 in all.
                            GeoidGrid gridExtent = ((GeoidGridModel)_grid).gridInfo;
                            GeoidGrid.ExtentParams params = (GeoidGrid.ExtentParams)gridExtent.params;
                            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                            // header
                            final byte ugf1[] = {};
                            final byte ugf2[] = {};
                            final int reserved1Size = 14;
                            final int reserved2Size = 2;
                            final int headerSize = 146;
                            final double uninitialized_data = -9999.0;
                            // Grid boundaries are written in degrees
                            final double minLong = Math.toDegrees(params.minX);
                            final double maxLong = Math.toDegrees(params.maxX);
                            final double minLat = Math.toDegrees(params.minY);
                            final double maxLat = Math.toDegrees(params.maxY);
                            final double graticulePerX = Math.toDegrees(params.cellWidth);
                            final double graticulePerY = Math.toDegrees(params.cellHeight);
                            final int rows = gridExtent.rows;
                            final int columns = gridExtent.cols;
                            byte[] reserved1 = new byte[reserved1Size];
                            byte horizUnit = 1, vertUnit = 1;
                            byte[] reserved2 = new byte[reserved2Size];
                            // filling header struct
                            ByteBuffer byteBuffer = ByteBuffer.allocate(headerSize);
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            ((Buffer) byteBuffer).clear();
                            byteBuffer.put(ugf1);
                            byteBuffer.put(ugf2);
                            byteBuffer.putDouble(minLong);
                            byteBuffer.putDouble(maxLong);
                            byteBuffer.putDouble(minLat);
                            byteBuffer.putDouble(maxLat);
                            byteBuffer.putDouble(graticulePerX);
                            byteBuffer.putDouble(graticulePerY);
                            byteBuffer.putInt(rows);
                            byteBuffer.putInt(columns);
                            byteBuffer.putDouble(uninitialized_data);
                            byteBuffer.putDouble(0.0);
                            byteBuffer.putDouble(0.0);
                            byteBuffer.put(reserved1);
                            byteBuffer.put(horizUnit);
                            byteBuffer.put(vertUnit);
                            byteBuffer.put(reserved2);
                            // check size and write header to file
                            if (byteBuffer.position() != headerSize)
                                throw new Exception("Wrong UGF header size!");
                            bufferedOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
                            // write grid
                            ByteBuffer gridPerRow = ByteBuffer.allocate(columns * Float.SIZE/Byte.SIZE);
                            gridPerRow.order(ByteOrder.LITTLE_ENDIAN);
                            double[] gridValue = new double[1];
                            for (int i = 0; i < rows; i++)
                            {
                                ((Buffer) gridPerRow).clear();
                                for (int j = 0; j < columns; j++)
                                {
                                    GeoidGridModel gridModel_ = (GeoidGridModel)_grid;
                                    // Each cell value is narrowed from double to float and written
                                    // little-endian. Rows go out in index order 0 to rows-1.
                                    gridModel_.getCellValue(i, j, gridValue);
                                    float z = (float)gridValue[0];
                                    gridPerRow.putFloat(z);
                                }
                                // write to file
                                bufferedOutputStream.write(gridPerRow.array(), 0, gridPerRow.position());
                            }
                            // Closing the buffered stream also flushes and closes the underlying
                            // file stream.
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                            result = true;
                        }
                        catch (Exception ex)
                        {
                            result = false;
                            ex.printStackTrace();
                        }
                    if (result)
                        FileUtils.notifyMediaScanner(context, fileName, false);
                }
                break;
                default:
                    result = false;
                    break;
            }
        return result;
    }

    /**
     * Interpolates the undulation at the given point from the loaded grid,
     * using the interpolation mode selected.
     * @param model the interpolation mode.
     * @param ptNode the point.
     * @param undulation receives the undulation; may be null.
     * @return true when the undulation is available.
     */
    public boolean interpolateUndulation(UndulationMode model, Point2D ptNode, double[] undulation)
    {
        // May load the grid first. No loaded grid means false, with undulation[0] set to 0.0.
        boolean result = isGridLoaded();
        if (result)
        {
            GeoidGridModel gridLoader = (GeoidGridModel)grid;

            // the point coordinates are taken in the order required by the grid kind
            double latitude, longitude;

            // For kind 2 the x coordinate goes into the variable named latitude. For kinds 1, 3, 4
            // and 5 the y coordinate does. Any other kind fails.
            switch (gridLoader.gridInfo.kind)
            {
                case 1:
                {
                    latitude = ptNode.yCoord;
                    longitude = ptNode.xCoord;
                    result = true;
                }
                break;
                case 2:
                {
                    latitude = ptNode.xCoord;
                    longitude = ptNode.yCoord;
                    result = true;
                }
                break;
                case 3:
                case 4:
                case 5:
                {
                    latitude = ptNode.yCoord;
                    longitude = ptNode.xCoord;
                    result = true;
                }
                break;
                default:
                    result = false;
                    latitude = 0.0;
                    longitude = 0.0;
                    break;
            }

            if (result)
            {
                // the param "undulation" may be null
                if (undulation != null)
                {
                    if (gridLoader.values != null)
                    {
                        // Only fully in-memory grids, with no row provider, are reordered here.
                        // Row-reader grids are read as stored.
                        if (gridLoader.gridInfo.rowProvider == null)
                        {
                            // reverse the row order and mark the grid kind as reversed
                            if ((gridLoader.gridInfo.kind == 1 || gridLoader.gridInfo.kind == 4) && gridLoader.geoidHandle == 0L)
                            {
                                int firstRowIndex, lastRowIndex;
                                for (firstRowIndex = 0, lastRowIndex = gridLoader.gridInfo.rows - 1;
                                     firstRowIndex < gridLoader.gridInfo.rows / 2; firstRowIndex++, lastRowIndex--)
                                {
                                    float verticesPerRow[] = gridLoader.values[firstRowIndex];
                                    gridLoader.values[firstRowIndex] = gridLoader.values[lastRowIndex];
                                    gridLoader.values[lastRowIndex] = verticesPerRow;
                                }

                                if (gridLoader.gridInfo.kind == 1)
                                    gridLoader.gridInfo.kind = 3;
                                else
                                    gridLoader.gridInfo.kind = 5;
                            }

                            // Kind 1 or 4 at this point means the reversal was skipped because a
                            // native handle is set. That combination raises an exception.
                            if (gridLoader.gridInfo.kind == 1 || gridLoader.gridInfo.kind == 4)
                                throw new RuntimeException("Invalid undulation grid");
                        }

                        // wrap negative angles for grids of kind 4 and 5
                        if ((gridLoader.gridInfo.kind == 5 || gridLoader.gridInfo.kind == 4) &&
                                latitude < 0.0)
                            latitude += 2.0 * Math.PI;

                        // check Extent
                        boolean cancel;
                        if (gridLoader.gridInfo.kind == 1
                                || gridLoader.gridInfo.kind == 3
                                || gridLoader.gridInfo.kind == 4
                                || gridLoader.gridInfo.kind == 5)
                        {
                            GeoidGrid.ExtentParams params = (GeoidGrid.ExtentParams) gridLoader.gridInfo.params;

                            // The comparisons are negated rather than inverted, so a NaN
                            // coordinate fails every test and cancels the lookup.
                            cancel = !(longitude >= params.minX) ||
                                    !(longitude <= params.maxX) ||
                                    !(latitude >= params.minY) ||
                                    !(latitude <= params.maxY);
                        }
                        else
                        {
                            GeoidGrid.PlainParams params = (GeoidGrid.PlainParams) gridLoader.gridInfo.params;

                            cancel = !(latitude >= 0.0) ||
                                    !(latitude <= 0.0) ||
                                    !(longitude >= 0.0) ||
                                    !(longitude <= 0.0);
                        }

                        if (!cancel)
                        {
                            double qx, qy, tx, ty;

                            if (gridLoader.gridInfo.kind == 1 ||
                                    gridLoader.gridInfo.kind == 3 ||
                                    gridLoader.gridInfo.kind == 4 ||
                                    gridLoader.gridInfo.kind == 5)
                            {
                                GeoidGrid.ExtentParams params = (GeoidGrid.ExtentParams) gridLoader.gridInfo.params;

                                // qx and qy turn a radian offset into a fractional column or row
                                // index. For example, 11 columns over a Y range of 0 to 1.0 give
                                // qx = 10, so an offset of 0.37 becomes 3.7: column 3, fraction
                                // 0.7.
                                qx = (gridLoader.gridInfo.cols - 1) / (params.maxY - params.minY);
                                qy = (gridLoader.gridInfo.rows - 1) / (params.maxX - params.minX);
                                tx = latitude - params.minY;
                                ty = longitude - params.minX;
                            }
                            else
                            {
                                GeoidGrid.PlainParams params = (GeoidGrid.PlainParams) gridLoader.gridInfo.params;

                                qx = (gridLoader.gridInfo.cols - 1) / 0.0;   // division by zero
                                double lastRow = gridLoader.gridInfo.rows - 1;
                                qy = Ratios.scaledRatio(lastRow, lastRow, lastRow, lastRow, 0.0);
                                tx = latitude - 0.0;
                                ty = longitude - 0.0;
                            }

                            double scaledY = tx * qx;
                            double scaledX = ty * qy;

                            // Below zero snaps to column 0. At or past the last index, the cell is
                            // clamped to cols-2 with fraction 0.9999, e.g. with 11 columns, 10.0
                            // becomes cell 9 at 9.9999, so column nCellX+1 stays in range.
                            int nCellX;
                            if (scaledY < 0.0)
                            {
                                scaledY = 0.0;
                                nCellX = 0;
                            }
                            else if ((scaledY + 1.0) >= gridLoader.gridInfo.cols)
                            {
                                nCellX = gridLoader.gridInfo.cols - 2;
                                scaledY = nCellX + 0.9999;
                            }
                            else
                                nCellX = (int)Math.floor(scaledY);

                            // Rows are clamped the same way, so row nCellY+1 is always a valid
                            // index.
                            int nCellY;
                            if (scaledX < 0.0)
                            {
                                scaledX = 0.0;
                                nCellY = 0;
                            }
                            else if ((scaledX + 1.0) >= gridLoader.gridInfo.rows)
                            {
                                nCellY = gridLoader.gridInfo.rows - 2;
                                scaledX = nCellY + 0.9999;
                            }
                            else
                                nCellY = (int)Math.floor(scaledX);

                            float z1, z2, z3, z4;
                            // z1 is (row, col), z2 is the next column, z3 is the next row and z4
                            // is diagonal. With a row provider only those two rows are fetched.
                            if (gridLoader.gridInfo.rowProvider == null)
                            {
                                z1 = gridLoader.values[nCellY][nCellX];
                                z2 = gridLoader.values[nCellY][nCellX + 1];
                                z3 = gridLoader.values[nCellY + 1][nCellX];
                                z4 = gridLoader.values[nCellY + 1][nCellX + 1];
                            }
                            else
                            {
                                float rowBuffer1[] = gridLoader.gridInfo.rowProvider.getRow(nCellY);
                                float rowBuffer2[] = gridLoader.gridInfo.rowProvider.getRow(nCellY + 1);
                                z1 = rowBuffer1[nCellX];
                                z2 = rowBuffer1[nCellX + 1];
                                z3 = rowBuffer2[nCellX];
                                z4 = rowBuffer2[nCellX + 1];
                            }

                            switch (model.ordinal())
                            {
                                case 1:
                                {
                                    // Mode ordinal 1 passes the cross term v1−v2+v4−v3 together
                                    // with the linear base v1 + (v2−v1)·fu + (v3−v1)·fv to
                                    // Interpolation.interpolate.
                                    double fu = scaledY - nCellX;
                                    double fv = scaledX - nCellY;
                                    double v1 = z1, v2 = z2, v3 = z3, v4 = z4;
                                    undulation[0] = Interpolation.interpolate(v1 - v2 + v4 - v3, fu, fv,
                                            (v3 - v1) * fv + ((v2 - v1) * fu + v1));
                                    break;
                                }
                                case 2:
                                {
                                    // Mode 2 weighs the corners by one minus the square root of
                                    // products of the distances to the near and far cell sides,
                                    // then divides by the weight sum. At the cell centre every
                                    // weight is 0.5 and the sum is 2.
                                    double fu = (nCellX + 1) - scaledY;
                                    double fv = (nCellY + 1) - scaledX;
                                    scaledY -= nCellX;
                                    scaledX -= nCellY;
                                    double w1 = 1.0 - Math.sqrt(fu * fv);
                                    double w2 = 1.0 - Math.sqrt(fu * scaledX);
                                    double w3 = 1.0 - Math.sqrt(fv * scaledY);
                                    double w4 = 1.0 - Math.sqrt(scaledY * scaledX);
                                    double v4 = z4;
                                    double sumWeight = w1 + w2 + w3 + w4;
                                    undulation[0] = ((z1 * w4) + ((z3 * w3) + ((z2 * w2)
                                            + MathUtil.blend(v4, v4, v4, v4, w1)))) / sumWeight;
                                    break;
                                }
                                default:
                                {
                                    // The default interpolates along each row and then blends the
                                    // two rows, with fv as the weight of the first row. For z1..z4
                                    // = 10, 20, 30, 40, fu 0.5 and a row fraction of 0.25: rows
                                    // give 15 and 35, and (15−35)·0.75 + 35 = 20.
                                    double fu = scaledY - nCellX;
                                    double fv = 1.0 - (scaledX - nCellY);
                                    double nextRowValue = (z4 - z3) * fu + z3;
                                    undulation[0] = (fu * (z2 - z1) + z1 - nextRowValue) * fv + nextRowValue;
                                }
                            }
                            result = true;
                        }
                        else
                            result = false;
                    }
                    else if (gridLoader.geoidHandle != 0L)
                    {
                        // The native lookup takes degrees with longitude first. A NaN answer means
                        // no value at that point.
                        double lon = Math.toDegrees(longitude);
                        double lat = Math.toDegrees(latitude);
                        undulation[0] = StxRefSysLib.refsys_geoidgridgetundulation(gridLoader.geoidHandle,
                                model.getValue(),
                                lon, lat);
                        result = !Double.isNaN(undulation[0]);
                    }
                    else
                        result = false;
                }
                else
                    result = false;
                // Every failing path leaves undulation[0] at 0.0, so callers never read a stale
                // value.
                if (!result && undulation != null)
                    undulation[0] = 0.0;
            }
        }
        if (!result && undulation != null)
            undulation[0] = 0.0;

        return result;
    }

    /**
     * Applies the undulation to the input point according to the model selected.
     * @param model the interpolation model to be used in calculations.
     * @param isGeoidToEllipsoidal when true the undulation is subtracted from the height,
     *                             otherwise it is added.
     * @param src input point.
     * @param dst result point.
     * @return true if successful.
     */
    protected boolean applyUndulation(UndulationMode model, boolean isGeoidToEllipsoidal, Point3D src, Point3D dst)
    {
        boolean result;
        // dst starts as a copy of src, so on failure it holds the unchanged input height.
        dst.copyFrom(src);
        dst.zCoord = src.zCoord;
        double[] undulation = new double[1];
        undulation[0] = 0.0;
        result = interpolateUndulation(model, src, undulation);
        // true subtracts N (h − N) and false adds it (H + N).
        if (result)
            if (isGeoidToEllipsoidal)
                dst.zCoord -= undulation[0];
            else
                dst.zCoord += undulation[0];
        return result;
    }

    /**
     * Loads the object state from database.
     * @return true if successful.
     */
    protected boolean loadFromDatabase(boolean invert)
    {
        boolean result = true;
        if (!isUndefined())
        {
            SqliteHelper sqliteHelper = this.databaseRef.get();
            // Selects at most one row of the Geoids table, with the id passed as the only
            // selection argument.
            Cursor record = sqliteHelper.queryDistinct(true, "Geoids", new String[]{"*"},
                    "",
                    new String[]{String.valueOf(this.getTransformId())},
                    null, null, null, "1");
            if (record != null)
            {
                if (record.moveToFirst())
                {
                    markResolved();
                    // Columns are read by position: 1 is the code, 2 the alias, 3 the format text
                    // and 4 to 7 the file names.
                    setCode(record.getString(1));
                    setAlias(record.getString(2));
                    setFormat(GeoidQueries.parseFormat(record.getString(3)));
                    String fileName = record.getString(4);
                    // Each setter releases the grid and calls loadParams, so every field loaded
                    // here is also written back to the row.
                    setFileName(0, fileName);
                    fileName = record.getString(5);
                    setFileName(1, fileName);
                    fileName = record.getString(6);
                    setFileName(2, fileName);
                    fileName = record.getString(7);
                    setFileName(3, fileName);
                    // Runs after all fields are set, so it sees the full loaded state.
                    refresh(false);
                }
                else
                    result = false;

                // The cursor is closed whether or not a row was found.
                record.close();
            }
            else
                result = false;
        }
        return result;
    }

// -------------------------------------------------------------------------------------------
// public interface
// -------------------------------------------------------------------------------------------

    /**
     * Converts an orthometric height into the absolute height (from the geoid reference ellipsoid)
     * by adding the undulation, using the model specified.
     * @param model Method to use for calculating the undulation.
     * @param src input point.
     * @param dst result 3D coordinate point.
     * @return true when successful.
     */
    public boolean orthometricToEllipsoidal(UndulationMode model, Point3D src, Point3D dst)
    {
        // Passes false, so the undulation is added: H + N.
        return applyUndulation(model, false, src, dst);
    }


    /**
     * Loads the parameters from database by its database id.
     *
     * @param transId id of the correction to load.
     * @return true if successful.
     */
    protected boolean loadById(int transId)
    {
        // The id is stored before the lookup. An invalid code returns false without reading the
        // row, but the id stays set.
        this.transformId = transId;
        this.transformCode = GeoidQueries.getGeoidUid(this.databaseRef.get(), this.transformId);
        if (CoordOriginWriter.isInvalid(this.transformCode))
            return false;
        return loadFromDatabase(true);
    }

    /**
     * Sets the dundulation file format of current transformation and stores it.
     * @param fileFormat the file format of this undulation file.
     */
    public boolean setFormat(GeoidFileFormat fileFormat)
    {
        // Releasing first makes the next query load with the new format. The change is then
        // persisted.
        releaseGrid();
        format = fileFormat;
        return loadParams();
    }


    /**
     * Sets an undulation filename and stores it.
     * @param index the index of the filename to set.
     * @param value the filename of the undulation file.
     */
    public boolean setFileName(int index, String value)
    {
        // The grid is released even for an index that is rejected. value must not be null because
        // trim is called on it.
        releaseGrid();
        switch (index)
        {
            case 0:
                fileName0 = (value.trim());
                break;
            case 1:
                fileName1 = (value.trim());
                break;
            case 3:
                fileName3 = (value.trim());
                break;
            case 4:
                fileName4 = (value.trim());
                break;
            default:
                return false;
        }
        // An accepted index is persisted immediately. The result of the database write is
        // returned.
        return loadParams();
    }


}
