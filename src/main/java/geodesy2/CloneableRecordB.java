/*
 * Provides cloneTyped, a shallow Object.clone copy returned as this type, with the checked
 * exception rethrown unchecked.
 */
package geodesy2;

public class CloneableRecordB implements Cloneable {
    public CloneableRecordB cloneTyped() {
        try {
            return (CloneableRecordB) clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
