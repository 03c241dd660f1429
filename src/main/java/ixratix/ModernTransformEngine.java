package ixratix;

/**
 * Stand-in for the RDNAPTRANS2018 engine (ETRS89 to the Dutch RD/NAP grid through the
 * assets_rdnaptrans2018 correction grids): the procedure's datum and projection constants are not
 * reproduced here, so every conversion reports failure (code 1) and CoordTransformer returns false.
 */
class ModernTransformEngine implements TransformEngine {
    private final CoordFileProvider files;

    ModernTransformEngine(CoordFileProvider files) {
        this.files = files;
    }

    @Override
    public int transformForward(double x, double y, double z, double[] obsVec, double[] approxVec, double[] sigma) {
        return 1;
    }

    @Override
    public int transformInverse(double x, double y, double z, double[] obsVec, double[] approxVec, double[] sigma) {
        return 1;
    }
}
