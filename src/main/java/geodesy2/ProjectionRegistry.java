package geodesy2;

import com.bratania.stxrefsys.ProjectionType;

/**
 * Resolves projections and strings.
 */
public interface ProjectionRegistry {

    /**
     * Resolve a projection by key.
     */
    DatumTransformer getProjection(String key);

    /**
     * Resolve a projection by type.
     */
    DatumTransformer getProjectionFor(ProjectionType projectionType);

    /**
     * Check whether a projection key is known.
     */
    boolean isKnown(String key);

    /**
     * Look up a string.
     */
    String lookupString(String key);
}
