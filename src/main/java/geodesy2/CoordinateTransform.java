package geodesy2;

import app.files.GeodeticPoint;
import app.files.Point3D;
import survey.network.MatrixHolder;

/**
 * This interface defines the functions required for converting
 * coordinates, according to the type of transform.
 */

public interface CoordinateTransform extends ProjectionHost2 {

    /**
     * Converts a point using the given transform parameters.
     *
     * @param inputPoint the input point
     * @param outputPoint the output point
     * @param options the parameters for the transform
     * @return {@code true} if the computation was successful; {@code false} if it failed
     */
    boolean convertGeodetic(Point3D inputPoint, Point3D outputPoint, TransformParams options);

    /**
     * Converts a point using the given transform parameters.
     *
     * @param inputPoint the input point
     * @param outputPoint the output point
     * @param options the parameters for the transform
     * @return {@code true} if the computation was successful; {@code false} if it failed
     */
    boolean convertProjected(GeodeticPoint inputPoint, GeodeticPoint outputPoint, TransformParams options);

    /**
     * Resets the transform and reloads its parameters.
     *
     * @return {@code true} if the parameters were configured successfully; {@code false} if it failed
     */
    boolean reset();

    /**
     * Converts a point using the given matrix.
     *
     * @param inputPoint the input point
     * @param outputPoint the output point
     * @param shift the matrix used for the transform
     * @return {@code true} if the computation was successful; {@code false} if it failed
     */
    boolean convertPlanar(GeodeticPoint inputPoint, GeodeticPoint outputPoint, MatrixHolder shift);

    /**
     * Converts a point using the given matrix.
     *
     * @param inputPoint the input point
     * @param outputPoint the output point
     * @param options the matrix used for the transform
     * @return {@code true} if the computation was successful; {@code false} if it failed
     */
    boolean convertEllipsoidal(Point3D inputPoint, Point3D outputPoint, MatrixHolder options);

    /**
     * Kind of this transform as an integer code.
     */
    int getKind();

    /**
     * Number of entries addressed by getLabel and setTextValue.
     */
    int getSize();

    String getLabel(int index);

    /**
     * Sets the entry at index from its text form.
     */
    void setTextValue(int index, String text);
}
