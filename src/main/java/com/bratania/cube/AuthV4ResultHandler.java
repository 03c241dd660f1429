/*
 * Routes the outcome of the v4 registration request. A successful result either completes
 * registration at once or hands the returned arrays on to the deploy authorization activity. Any
 * other result code completes registration with an error message. All completion goes through the
 * activity's static finishRegistration, and the handler keeps no state beyond the activity
 * reference.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.software.register.StxSoftDeployAuthRequest;

/**
 * Handles the result of the registration request, finishing the registration
 * or starting the deploy authorization request.
 */
class AuthV4ResultHandler extends ActivityResultHandler {
    private final Bratania_CubeA_v4_AuthActivity activity;

    AuthV4ResultHandler(Bratania_CubeA_v4_AuthActivity activity) {
        this.activity = activity;
    }

    /**
     * @see ActivityResultHandler#dispatchResult(int, Intent).
     */
    @Override
    public void dispatchResult(int resultCode, Intent data) {
        super.dispatchResult(resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                String[] lid = data.getStringArrayExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}");
                String[] uic = data.getStringArrayExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}");
                // An absent int extra reads as 1, so a reply without it takes the deploy
                // authorization path rather than finishing at once.
                int res = data.getIntExtra("{94DB8B3F-C9BE-4ECF-8BBB-DBB4E9D1620B}", 1);
                if (res == 0) {
                    Bratania_CubeA_v4_AuthActivity.finishRegistration(activity, "", "", lid, uic, "none", "", "", "", "", "");
                } else {
                    // The same three extras are copied under the same keys. The next result
                    // arrives with request code 2 and goes to a DeployAuthResultHandler bound to
                    // this activity.
                    Intent convert = new Intent(activity, StxSoftDeployAuthRequest.class);
                    convert.putExtra("{94DB8B3F-C9BE-4ECF-8BBB-DBB4E9D1620B}", res);
                    convert.putExtra("{03CD878C-11B9-4681-B61C-D3D4D11D0167}", lid);
                    convert.putExtra("{C521900E-13D4-4F2A-A0BC-0F5280F4E91B}", uic);
                    activity.startTrackedActivity(convert, 2, activity.new DeployAuthResultHandler());
                }
                break;
            }
            default: {
                // Any code other than RESULT_OK lands here, including a cancel that may carry no
                // Intent, so data is null-checked and both texts fall back to empty.
                String err = data != null ? data.getStringExtra("{09CD542A-C42B-4F5B-B4C8-8C511837E16E}") : "";
                String details = data != null ? data.getStringExtra("{64408314-D213-48F1-81EE-B0089303F6D8}") : "";
                if (err == null || err.isEmpty()) err = "Unknown error details";
                Bratania_CubeA_v4_AuthActivity.finishRegistration(activity, err, details, null, null, "", "", "", "", "", "");
                break;
            }
        }
    }
}
