/*
 * Builds the solution details list. One call to updateUI2 reads every position, quality and time
 * value from the solution manager inside a single lock, formats them as strings and pairs them
 * with the titles from the GPS_detail array. It then inserts optional L-band and grid rows at
 * fixed list positions, speaks solution and L-band visibility changes through Speaker, and
 * refreshes one SimpleAdapter bound to the reused rows list. onCreateView must run first to set
 * view, and onActivityCreated sets listView before the first update; the two static fields carry
 * announcement state across calls and instances.
 */
package app.gps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import gnss.receiver.BaseStation;
import gnss.receiver.ReceiverBase;

import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.SurveyNotifier;

import gnss.solution.SensorState;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import gnss.data.Measurement;

import app.activity.CoordHolder;
import app.activity.License;
import app.coord.PooledBlhCoord;
import app.gnss2.GnssTime;
import app.gnss2.SatelliteInfoSummary;
import app.speech.Speaker;

import angle.AngleConverter;
import text.StringFormat;

import geodesy2.SettingsStore;
import geodesy2.TypedValue2;

import com.bratania.base.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SatelliteDataFragment extends BaseSateFragment {

    private ListView listView;
    /**
     * Kept for the fragment's lifetime because the adapter is bound to this exact list; updates
     * clear and refill it instead of replacing it.
     */
    private ArrayList<Map<String, String>> rows = null;
    private String[] titles = null;
    private SimpleAdapter adapter = null;

    /**
     * Static, so the last seen L-band satellite count and the last spoken solution text survive
     * across updates and are shared by every instance; they decide when Speaker announces a
     * change.
     */
    public static int lbandSatelliteCount = 0;
    public static String lastSolution = "";

    @Override
    public void updateUI2() {
        // getResources and getString below need the fragment attached to an activity, so a
        // detached fragment skips the whole update.
        if (!isAdded()) {
            return;
        }

        if (rows == null) {
            rows = new ArrayList<Map<String, String>>();
        } else {
            rows.clear();
        }
        // Title strings are loaded once and reused on later updates.
        if (titles == null) {
            titles = getResources().getStringArray(R.array.GPS_detail);
        }

        // Matches the 22 entries of values2 built further down.
        final int ROWS = 22;

        HashMap<String, String> values = new HashMap<String, String>(32);
        // Set only when the solution is valid; otherwise both rows show an empty string.
        String diffAge = "";
        String satCount = "";

        SessionHandle solutionManager = SolutionManager.getInstance();
        boolean validSolution;
        double hdt0;
        float correctionAge;
        CoordHolder tempCoords;
        SatelliteInfoSummary eeNewStatus;
        PooledBlhCoord coordinates;
        GnssTime gpsTime;
        BaseStation bStation;
        GnssTime localTime;
        Measurement yawSolution;
        double lastAge;
        double sigma;
        double vDop;
        double horizontalAccuracy;
        double signalQuality;
        double ageLimit;
        double verticalAccuracy;
        double speed;
        double latitude;
        double longitude;
        double ageOfCorrection;
        double heading;
        double altitude;
        String solutionMode;
        SettingsStore customProperties;

        // Only the read operation on the data is inside the lock
        try {
            // The finally block calls profiler.end with the same tag passed to lockWithTrace, even
            // if one of these getters throws.
            SolutionManager solutionManager2 = ((SolutionManager) solutionManager).lockWithTrace("getTabData()");
            validSolution = solutionManager2.isSolutionValid();
            // Stays null when the solution is invalid, so the grid lookups further down are
            // skipped.
            customProperties = null;
            if (validSolution) {
                latitude = solutionManager2.getLatitudeValue();
                longitude = solutionManager2.getLongitudeValue();
                altitude = solutionManager2.getHeight();
                coordinates = solutionManager2.copyPosition(null);
                tempCoords = solutionManager2.getXyzCoordinate();
                solutionMode = solutionManager2.getSolutionText();
                correctionAge = solutionManager2.getCorrectionAge();
                eeNewStatus = solutionManager2.getExternalSource();
                vDop = solutionManager2.getVdop();
                horizontalAccuracy = solutionManager2.getAccuracyY();
                signalQuality = solutionManager2.getSignalQuality();
                ageLimit = solutionManager2.getAccuracyZ();
                verticalAccuracy = solutionManager2.getAccuracyX();
                lastAge = solutionManager2.getDifferentialAge();
                sigma = solutionManager2.getSigma();
                gpsTime = new GnssTime(solutionManager2.getGpsTime());
                localTime = new GnssTime(solutionManager2.getDateRecord());
                bStation = solutionManager2.getReferenceStation();
                ageOfCorrection = solutionManager2.getAgeOfCorrection();
                heading = solutionManager2.getHeading();
                // On dual-antenna devices this value becomes the heading text, tagged HDT.
                hdt0 = solutionManager2.applyPrimaryOffset(0.0);
                yawSolution = solutionManager2.getYawSolution();
                speed = solutionManager2.getSpeed();
                customProperties = solutionManager2.getSatelliteInfo();
            } else {
                hdt0 = 0.0;
                correctionAge = 0.0F;
                tempCoords = null;
                solutionMode = null;
                eeNewStatus = null;
                coordinates = null;
                gpsTime = null;
                bStation = null;
                localTime = null;
                yawSolution = null;
                // These placeholders never reach the screen, because the formatting branch below
                // also checks validSolution; Java's definite-assignment rule still requires every
                // local to be set on this path.
                lastAge = 99.0;
                sigma = 99.0;
                vDop = 99.0;
                horizontalAccuracy = 99.0;
                signalQuality = 99.0;
                ageLimit = 99.0;
                verticalAccuracy = 99.0;
                speed = 0.0;
                latitude = 0.0;
                longitude = 0.0;
                ageOfCorrection = 0.0;
                heading = 0.0;
                altitude = 0.0;
            }
        } finally {
            ((SolutionManager) solutionManager).profiler.end("getTabData()");
        }

        String lat;
        String lon;
        String alt;
        String north;
        String east;
        String height;
        String vel;
        String hdt;
        String hrms;
        String vrms;
        String diffMode;
        String pdop;
        String hdop;
        String vdop;
        String ageLimitText;
        String verticalText;
        String utc;
        String location;
        String distance;
        if (validSolution) {
            AngleConverter.AngleFormat angleFormat = AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS;
            lat = AngleConverter.formatAngle(coordinates.getLatitude(), angleFormat, 6);
            lon = AngleConverter.formatAngle(coordinates.getLongitude(), angleFormat, 6);
            // Locale.ENGLISH keeps a dot as the decimal separator in every number text, whatever
            // the device locale.
            Locale locale = Locale.ENGLISH;
            alt = StringFormat.formatWithLocale(locale, "%1$.4f",
                    UnitUtils.toDisplayLength(coordinates.getAltitude()));
            //N-E-H
            north = StringFormat.formatWithLocale(locale, "%1$.4f",
                    UnitUtils.toDisplayLength(tempCoords.getX()));
            east = StringFormat.formatWithLocale(locale, "%1$.4f",
                    UnitUtils.toDisplayLength(tempCoords.getY()));
            height = StringFormat.formatWithLocale(locale, "%1$.4f",
                    UnitUtils.toDisplayLength(tempCoords.getH()));

            // Config version 2 shows the mode enum's name, version 3 the fixed text AUTO, and any
            // other version nothing.
            if (ReceiverBase.ensureInstance().config.version == 2) {
                diffMode = ReceiverBase.ensureInstance().config.config.getMode().name();
            } else if (ReceiverBase.ensureInstance().config.version == 3) {
                diffMode = "AUTO";
            } else {
                diffMode = "";
            }
            // One decimal place, so a correction age of 3.26 shows as 3.3.
            diffAge = StringFormat.formatWithLocale(locale, "%.1f", correctionAge);

            // show satellite count per system, e.g. "G14+R4/20"
            if (eeNewStatus != null) {
                String inLock = "";
                // A plus sign is added only when something precedes it, so systems with zero
                // satellites leave no gap; if all six counts are zero, the text is just a slash
                // and the in-view count, such as /9.
                if (eeNewStatus.getGpsInLock() > 0) {
                    inLock = inLock + String.format(locale, "G%d", eeNewStatus.getGpsInLock());
                }
                if (eeNewStatus.getGlonassInLock() > 0) {
                    if (!inLock.isEmpty()) {
                        inLock = inLock + "+";
                    }
                    inLock = inLock + String.format(locale, "R%d", eeNewStatus.getGlonassInLock());
                }
                if (eeNewStatus.getBdInLock() > 0) {
                    if (!inLock.isEmpty()) {
                        inLock = inLock + "+";
                    }
                    inLock = inLock + String.format(locale, "C%d", eeNewStatus.getBdInLock());
                }
                if (eeNewStatus.getGalileoInLock() > 0) {
                    if (!inLock.isEmpty()) {
                        inLock = inLock + "+";
                    }
                    inLock = inLock + String.format(locale, "E%d", eeNewStatus.getGalileoInLock());
                }
                if (eeNewStatus.getSbasInLock() > 0) {
                    if (!inLock.isEmpty()) {
                        inLock = inLock + "+";
                    }
                    inLock = inLock + String.format(locale, "I%d", eeNewStatus.getSbasInLock());
                }
                if (eeNewStatus.getUnlockedCount() > 0) {
                    if (!inLock.isEmpty()) {
                        inLock = inLock + "+";
                    }
                    inLock = inLock + String.format(locale, "Q%d", eeNewStatus.getUnlockedCount());
                }
                satCount = StringFormat.formatWithLocale(locale, "%s/%d", inLock, eeNewStatus.getSatInView());
            } else {
                satCount = "";
            }

            // Row texts follow the getters, not the variable names: pdop shows getVdop, hdop
            // getAccuracyY and vdop getSignalQuality, and the next two rows show getAccuracyZ and
            // getAccuracyX.
            pdop = StringFormat.formatWithLocale(locale, "%.2f", vDop);
            hdop = StringFormat.formatWithLocale(locale, "%.2f", horizontalAccuracy);
            vdop = StringFormat.formatWithLocale(locale, "%.2f", signalQuality);
            ageLimitText = StringFormat.formatWithLocale(locale, "%.2f", ageLimit);
            verticalText = StringFormat.formatWithLocale(locale, "%.2f", verticalAccuracy);
            // Values under 1.0E-4 count as unavailable and show NA; 0.012 instead goes to
            // formatLengthDigits with 3 digits.
            hrms = (lastAge < 1.0E-4) ? "NA" : UnitUtils.formatLengthDigits(lastAge, 3);
            vrms = (sigma < 1.0E-4) ? "NA" : UnitUtils.formatLengthDigits(sigma, 3);
            // The last field is tenths of a second, so 456 ms gives 4.
            utc = StringFormat.formatWithLocale(locale,
                    "%d-%02d-%02d %02d:%02d:%02d.%01d",
                    gpsTime.getYear(),
                    gpsTime.getMonth(),
                    gpsTime.getDay(),
                    gpsTime.getHour(),
                    gpsTime.getMinute(),
                    gpsTime.getSecond(),
                    gpsTime.getMillisecond() / 100);
            // Local time uses the same layout as utc. The base distance below is computed only
            // when a base station is known, the device is not using its internal GPS and config
            // version is 3; otherwise it shows the value_none string.
            location = StringFormat.formatWithLocale(locale,
                    "%d-%02d-%02d %02d:%02d:%02d.%01d",
                    localTime.getYear(),
                    localTime.getMonth(),
                    localTime.getDay(),
                    localTime.getHour(),
                    localTime.getMinute(),
                    localTime.getSecond(),
                    localTime.getMillisecond() / 100);
            // Distance to the base station
            distance = (bStation != null && !GpsConfig.getInstance().getDeviceModel().isDeviceInternalGps()
                    && ReceiverBase.ensureInstance().config.version == 3) ?
                    StringFormat.formatWithLocale(locale, "%1$.3f",
                            UnitUtils.toDisplayLength(UnitUtils.distance3d(latitude, longitude, altitude,
                                    bStation.getBaseLatitude(), bStation.getBaseLongitude(),
                                    bStation.getBaseAltitude()))) :
                    getString(R.string.value_none);
            // Speed / Heading
            vel = StringFormat.formatWithLocale(locale, "%1$.2f (%2$.2f avg)", ageOfCorrection, heading);
            // Dual-antenna devices show the offset heading tagged HDT; others show the yaw
            // solution when it exists and is finite, else the speed value.
            hdt = GpsConfig.getInstance().getDeviceModel().hasDualAntenna() ?
                    StringFormat.formatWithLocale(locale, "%1$.2f (HDT)", hdt0) :
                    ((yawSolution != null && yawSolution.isFinite()) ?
                            StringFormat.formatWithLocale(locale, "%1$.2f", yawSolution.getValue()) :
                            StringFormat.formatWithLocale(locale, "%1$.2f", speed));
        } else {
            // An invalid solution blanks every row; diffAge and satCount keep their empty
            // defaults.
            verticalText = "";
            hrms = "";
            utc = "";
            location = "";
            distance = "";
            lat = "";
            lon = "";
            height = "";
            solutionMode = "";
            north = "";
            east = "";
            diffMode = "";
            hdop = "";
            ageLimitText = "";
            vrms = "";
            vel = "";
            pdop = "";
            vdop = "";
            hdt = "";
            alt = "";
        }

        values.clear();
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("alt", alt);
        values.put("n", north);
        values.put("e", east);
        values.put("h", height);
        values.put("vel", vel);
        values.put("head", hdt);
        values.put("sol", solutionMode);
        values.put("hrms", hrms);
        values.put("vrms", vrms);
        values.put("sats", satCount);
        values.put("diffmode", diffMode);
        values.put("diffage", diffAge);
        values.put("pdop", pdop);
        values.put("hdop", hdop);
        values.put("vdop", vdop);
        values.put("t.utc", utc);
        values.put("t.loc", location);
        values.put("basedist", distance);

        // All three reads happen while holding customProperties.getStore(), so writers using the
        // same lock cannot interleave between them. The casts expect type 5 to hold a String and
        // type 2 a Boolean. Booleans become "1"/"0" because values holds only strings.
        if (customProperties != null) {
            synchronized (customProperties.getStore()) {
                TypedValue2 gridName = customProperties.getEntry("nameofgrid", 5);
                if (gridName != null) {
                    values.put("nameofgrid", (String) gridName.value);
                }
                TypedValue2 outOfGrid = customProperties.getEntry("outofgrid", 2);
                if (outOfGrid != null) {
                    values.put("outofgrid", ((Boolean) outOfGrid.value) ? "1" : "0");
                }
                TypedValue2 approxCoords = customProperties.getEntry("gridapproxcoords", 2);
                if (approxCoords != null) {
                    values.put("gridapproxcoords", ((Boolean) approxCoords.value) ? "1" : "0");
                }
            }
        }

        // Order must follow the GPS_detail titles, since row i pairs titles[i] with values2[i].
        String[] values2 = {lat, lon, alt, north, east, height, vel, hdt, solutionMode, hrms, vrms, satCount,
                diffMode, diffAge, pdop, hdop, vdop, ageLimitText, verticalText, utc, location, distance};

        // Announce a change of the solution
        String stringSolution = values.get("sol");
        // The comparison ignores case, so a change only in letter case is not announced.
        // lastSolution updates even when speech mode 3 is off, and an invalid solution stores an
        // empty string, so the next valid text is announced again.
        if (stringSolution != null && !stringSolution.equalsIgnoreCase(lastSolution)) {
            lastSolution = stringSolution;
            if (SurveyNotifier.isModeEnabled(3)) {
                Speaker.speak(3, stringSolution);
            }
        }
        for (int i = 0; i < titles.length; i++) {
            // Hide some info from solution tab on trial version
            if (License.isTrial() && (i == 3 || i == 4 || i == 5)) {
                continue;
            }

            HashMap<String, String> row = new HashMap<String, String>();
            row.put("Title", titles[i]);
            String content = "";
            // Titles past the 22 values get an empty Content cell, and fewer titles leave the
            // later values out.
            if (i < ROWS) {
                content = values2[i];
            }
            row.put("Content", content);
            rows.add(row);
        }

        // L-Band status rows
        SensorState lBandStatus = new SensorState();
        // copyStatusFilter fills lBandStatus and reports whether it did; when it returns false,
        // the stored count is reset to 0 without any announcement.
        boolean isCopy = SolutionManager.getInstance().copyStatusFilter(lBandStatus);
        if (isCopy) {
            // When neither L-band nor the data link is ready, no rows are added and
            // lbandSatelliteCount keeps its previous value.
            boolean lband = ReceiverBase.ensureInstance().isLbandEnabled() || ReceiverBase.ensureInstance().isDatalinkReady();
            if (lband) {
                HashMap<String, String> item11 = new HashMap<String, String>();
                item11.put("Title", getString(R.string.string_lband_frequency));
                item11.put("Content", lBandStatus.value + "MHZ");
                // The fixed insert positions need at least nine rows from the title loop. In the
                // full version, index 9 falls right after the solution row; in trial mode it falls
                // after the satellite count row.
                rows.add(9, item11);

                HashMap<String, String> item12 = new HashMap<String, String>();
                item12.put("Title", getString(R.string.string_lband_error_rate));
                item12.put("Content", lBandStatus.label);
                rows.add(10, item12);

                HashMap<String, String> item13 = new HashMap<String, String>();
                item13.put("Title", getString(R.string.string_lband_signal));
                item13.put("Content", String.valueOf(lBandStatus.index));
                rows.add(11, item13);

                // Announce when the L-Band satellite leaves or comes into view
                if (lbandSatelliteCount != 0) {
                    // Both branches store the new index first and then compare it with the old
                    // state: nonzero to zero speaks the no-more-in-view message, zero to nonzero
                    // speaks the now-in-view message, and an unchanged state says nothing.
                    lbandSatelliteCount = lBandStatus.index;
                    if (lbandSatelliteCount == 0) {
                        String noMoreInViewMessage = getResources().getString(
                                R.string.lband_satelittenomoreinview);
                        if (SurveyNotifier.isModeEnabled(3)) {
                            Speaker.speak(3, noMoreInViewMessage);
                        }
                    }
                } else {
                    lbandSatelliteCount = lBandStatus.index;
                    if (lbandSatelliteCount != 0) {
                        String nowInViewMessage = getResources().getString(
                                R.string.lband_satelittenowinview);
                        if (SurveyNotifier.isModeEnabled(3)) {
                            Speaker.speak(3, nowInViewMessage);
                        }
                    }
                }
            }
        } else
            lbandSatelliteCount = 0;

        // Grid fields are not shown on trial version
        if (!License.isTrial()) {
            // Grid rows reuse positions 9 to 11 after the L-band inserts, so with all six present
            // the grid rows take 9, 10 and 11 and push the L-band rows to 12, 13 and 14.
            String name = values.get("nameofgrid");
            if (name != null) {
                HashMap<String, String> item11 = new HashMap<String, String>();
                item11.put("Title", getString(R.string.refSysGridName));
                item11.put("Content", name);
                rows.add(9, item11);
            }
            String outside = values.get("outofgrid");
            if (outside != null) {
                HashMap<String, String> item12 = new HashMap<String, String>();
                item12.put("Title", getString(R.string.refSysPosOutsideOfGrid));
                // The "1" and "0" strings written under the store lock above become the localized
                // yes and no texts.
                item12.put("Content", outside.equals("1") ?
                        getString(R.string.flagYes) : getString(R.string.flagNo));
                rows.add(10, item12);
            }
            String approx = values.get("gridapproxcoords");
            if (approx != null) {
                HashMap<String, String> item13 = new HashMap<String, String>();
                item13.put("Title", getString(R.string.refSysGridPosIsApproximate));
                item13.put("Content", approx.equals("1") ?
                        getString(R.string.flagYes) : getString(R.string.flagNo));
                rows.add(11, item13);
            }
        }

        // Refresh list
        if (adapter == null) {
            // Created on the first update only and bound to the rows list itself. Later updates
            // refill that same list, reattach it to a recreated list view and notify.
            adapter = new SimpleAdapter(view.getContext(), rows, R.layout.doublelistitem, new String[]{"Title",
                    "Content"}, new int[]{R.id.l_text, R.id.r_text});
            listView.setAdapter(adapter);
        } else {
            if (listView.getAdapter() != adapter) listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView must be set before updateUI2, whose adapter step calls setAdapter on it.
        listView = (ListView) view.findViewById(R.id.detail_list);
        updateUI2();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The inflated layout is kept in view; onActivityCreated searches it for the list, and the
        // adapter takes its context from it.
        view = inflater.inflate(R.layout.fragment_data_list, container, false);

        return view;
    }
}
