package app.activity;

import device.DeviceManager;

public final class LicenseState {

    /**
     * The enum ordinal is the state number, so reordering the enum changes every value.
     */
    public static int currentState() {
        return DeviceManager.getInstance().getState().ordinal();
    }
}
