/*
 * Adds no members to ProjectionHost2; it only tags the types that implement it.
 */
package geodesy2;

public interface ProjectionMarker extends ProjectionHost2 {
}
