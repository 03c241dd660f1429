package geodesy2;

import android.content.Context;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point3D;
import com.bratania.stxrefsys.GeoidFileFormat;
import com.bratania.stxrefsys.UndulationMode;

/**
 * Represents a system used for height conversion or determination of
 * the undulation value from a grid.
 */
public interface GridTransform extends ProjectionHost2 {
    /**
     * Gets a name of a grid file at an index.
     * @param index
     *      The index of the grid file.
     * @return
     *      The name of the grid file.
     */
    public String getGridName(int index);

    /**
     * Converts a point using the undulation model.
     *
     * @param mode      The undulation mode, see {@link UndulationMode}
     * @param input     The input point.
     * @param output    The output point.
     * @return {@code true} if the conversion was successful; {@code false} if it failed.
     */
    public boolean fromGeographic(UndulationMode mode, GeodeticPoint input, GeodeticPoint output);

    /**
     * Converts a point using the undulation model.
     *
     * @param mode      The undulation mode, see {@link UndulationMode}
     * @param input     The input point.
     * @param output    The output point.
     * @return {@code true} if the conversion was successful; {@code false} if it failed.
     */
    public boolean toGeographic(UndulationMode mode, GeodeticPoint input, GeodeticPoint output);

    /**
     * Converts a point using the undulation model.
     *
     * @param mode      the undulation mode, see {@link UndulationMode}
     * @param input     the input point
     * @param output    the output point
     * @return {@code true} if the conversion was successful; {@code false} if it failed.
     */
    public boolean convertPoint(UndulationMode mode, Point3D input, Point3D output);

    /**
     * Retrieves a grid value for a latitude and longitude.
     *
     * @param mode      the undulation mode, see {@link UndulationMode}
     * @param point     the input latitude and longitude value
     * @param value1    receives the grid value
     * @return {@code true} if the computation was successful; {@code false} if it failed.
     */
    public boolean getGridValue(UndulationMode mode, LatLon point, double[] value1);

    /**
     * @return The type of the grid.
     */
    public int getGridKind();

    /**
     * Reports whether grid data is held by this transform.
     */
    public boolean isGridLoaded();

    /**
     * Reports whether a grid can be used, as distinct from whether it is loaded.
     */
    public boolean isGridAvailable();

    /**
     * Loads the grid with the given format and from the given source file.
     *
     * @param context
     *      The application context.
     * @param format
     *      The format of the source file.
     * @param path
     *      The location of the source file.
     * @return
     *      {@code true} if the file is loaded correctly; otherwise {@code false}.
     */
    public boolean importGridFile(Context context, GeoidFileFormat format, String path);
}
