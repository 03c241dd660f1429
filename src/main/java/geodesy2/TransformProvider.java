package geodesy2;

import com.bratania.stxrefsys.TransformType;

/**
 * A container for reference system transforms.
 */
public interface TransformProvider {
    /**
     * Retrieves a transform by the code given in the <code>name</code>
     * parameter. If such a transform does not exist it returns <code>null</code>.
     *
     * @param name the transform code
     * @return the transform, or <code>null</code>
     */
    GeodeticSystem getTransform(String name);

    /**
     * Creates a new transform of the given type. The transform gets a
     * temporary code if the <code>name</code> parameter is empty.
     *
     * @param type     the type of the transform
     * @param name     the transform code
     * @return the created transform, or {@code null} if
     * the transform cannot be created.
     */
    GeodeticSystem createTransform(TransformType type, String name);

    /**
     * Resolves the name of a transform.
     *
     * @param uid the code of the transform
     * @return the resolved name
     */
    String resolveName(String uid);
}
