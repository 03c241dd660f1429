/*
 * Provides cloneTyped, a shallow Object.clone copy returned as this type, with the checked
 * exception rethrown unchecked.
 */
package geodesy2;

public class CloneableRecordA implements Cloneable {
    public CloneableRecordA cloneTyped() {
        try {
            return (CloneableRecordA) clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
