// Stand-in for the Leica DISTO SDK (not served): thrown when a scan lacks a permission.
package ch.leica.sdk.ErrorHandling;

public class PermissionException extends Exception {
    public PermissionException(String message) {
        super(message);
    }
}
