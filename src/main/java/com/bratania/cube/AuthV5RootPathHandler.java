package com.bratania.cube;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

/**
 * Handles the result of the root path selection and passes the chosen path
 * to the {@link Bratania_CubeA_v5_AuthActivity}.
 */
class AuthV5RootPathHandler extends ActivityResultHandler {
    private final Bratania_CubeA_v5_AuthActivity activity;

    AuthV5RootPathHandler(Bratania_CubeA_v5_AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        // A null Intent or a missing or empty "RootPath" extra leaves the form as it is. Only the
        // OK result is handled here.
        if (data != null) {
            String rootPathGradle = data.getStringExtra("RootPath");
            if (rootPathGradle != null && !rootPathGradle.isEmpty()) {
                Bratania_CubeA_v5_AuthActivity.fillFormFromFile(activity, rootPathGradle);
            }
        }
    }
}
