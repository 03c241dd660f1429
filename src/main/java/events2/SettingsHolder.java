/*
 * Takes a DisconnectReason at construction but stores nothing, so instances hold no state.
 */
package events2;

import app.io.DisconnectReason;

public class SettingsHolder {
    public SettingsHolder(DisconnectReason reason) {
    }
}
