/*
 * Extends a result handler with a call that starts a request, given a callback and request code.
 */
package app.activity;

public interface RequestHandler extends ResultHandler {

    void onRequest(ResultCallback callback, int requestCode);
}
