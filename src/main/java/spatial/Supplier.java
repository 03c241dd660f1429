/*
 * Gives access to an indexed item, returned as the caller's expected type.
 */
package spatial;

public interface Supplier {
    <T> T get();
}
