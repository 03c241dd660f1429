package geodesy2;

import com.bratania.stxrefsys.GeoidFileFormat;

/**
 * Grid/system registry.
 */
public interface CoordinateRegistry {
    /**
     * Both lookups take an alias, while hasSystem checks by numeric id.
     */
    GridTransform findSystem(String alias);

    String lookupName(String alias);

    /** The full path of a grid file given by name (a bare name is looked up in the grid folders). */
    String getAlias(String uid);

    boolean hasSystem(int id);

    /**
     * Creating a new system
     */
    GridTransform createSystem(GeoidFileFormat type, String name, boolean save);

    String translate(String s);

    ProjectionContext getFactory();

    /**
     * Index of the given transform.
     */
    int indexOf(GridTransform item);
}
