/*
 * Extends DatumTransformer with matching against, and snapshots of, ProjectionParams7 state.
 */
package geodesy2;

public interface RenderStateSource extends DatumTransformer {
    boolean matches(ProjectionParams7 params);
    ProjectionParams7 snapshot();
}
