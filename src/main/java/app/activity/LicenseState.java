/*
 * Reports the state as the enum ordinal of the device type held by SurveyDeviceManager's shared
 * instance.
 */
package app.activity;

import device.SurveyDeviceManager;

public final class LicenseState {

    public static int currentState() {
        return SurveyDeviceManager.getInstance().getDeviceType().ordinal();
    }
}
