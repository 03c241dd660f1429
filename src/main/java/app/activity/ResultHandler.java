/*
 * Exposes a request code and receives an activity result with its callback, request code, result
 * code and Intent.
 */
package app.activity;

import android.content.Intent;

public interface ResultHandler {
    int getRequestCode();

    void onActivityResult(ResultCallback callback, int requestCode, int resultCode, Intent data);
}
