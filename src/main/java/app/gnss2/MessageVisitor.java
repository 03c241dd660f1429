/*
 * Receives the decoded output of a receiver parser through four callbacks: observation summaries,
 * base station data, status text and positions.
 */
package app.gnss2;

import app.text.NativeString;
import gnss.receiver.BaseStation;

public interface MessageVisitor {
    void onObservation(final SatelliteInfoSummary summary);

    void onNavigation(final BaseStation station);

    void onStatus(final NativeString status);

    void onPosition(final PositionData position);
}
