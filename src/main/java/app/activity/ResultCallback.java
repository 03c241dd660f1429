/*
 * Single-method callback that is handed a ResultHandler when it is invoked.
 */
package app.activity;

public interface ResultCallback {
    void onResult(ResultHandler handler);
}
