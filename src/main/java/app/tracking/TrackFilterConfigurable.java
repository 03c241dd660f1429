/*
 * Joins the TrackFilter contract with settings-change notifications, so one object can be
 * registered as a settings observer.
 */
package app.tracking;

import app.survey2.ServiceSettings;

public interface TrackFilterConfigurable extends TrackFilter, ServiceSettings.SettingsObserver
{
}
