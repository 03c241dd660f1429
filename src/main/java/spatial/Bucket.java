/*
 * Holds the suppliers that GridIndex stores in one grid cell.
 */
package spatial;

import java.util.ArrayList;
import java.util.List;

public class Bucket {
    public List<Supplier> items = new ArrayList<Supplier>();
}
