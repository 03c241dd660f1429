package geodesy2;

/**
 * A projected coordinate system of a ProjectionModel (CoordinateSystem's projection): the
 * DatumTransformer members, geodetic to grid and back, under the name its users give it.
 */
public interface CoordinateSystem2 extends DatumTransformer {
}
