package geodesy2;

/**
 * A datum transform with its own set of parameters.
 */
public interface ParamsTransform extends DatumTransformer {
    /**
     * Returns the parameters of the transform.
     *
     * @return the parameters of the transform.
     */
    ProjectionParams7 getParams();

    /**
     * Counterpart of getParams; the result reports whether the parameters were taken.
     */
    boolean setParams(ProjectionParams7 params);
}
