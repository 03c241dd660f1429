package events;

import app.io.DisconnectReason;

/**
 * Event built from a DisconnectReason; the constructor keeps nothing from it.
 */
public class SettingsEvent
{
    public SettingsEvent( DisconnectReason reason )
    {
    }
}
