/*
 * Runs a two-stage calibration of a pole's tilt sensor and derives two magnetic heading bias
 * angles from GNSS samples. onPose takes each pose update and refreshes the readouts. Depending on
 * currentMode, it also collects ten near-vertical center samples or forty tilted samples, taken in
 * four azimuth windows in a fixed order. computeCalibration averages the center samples into a
 * reference point and computes a per-direction bias for two heading solutions. It rejects
 * inconsistent results, stores the robust averages in the MagneticInclineCalibration singleton and
 * checks the corrected positions against the center. saveCalibration packs the singleton's
 * parameters and both biases into one '@'-separated command, and onClick drives the mode changes
 * and opens the antenna and declination dialogs.
 */
package com.bratania.calibration.fragment;

import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bratania.base.UnitUtils;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.record.GpsPosData;

import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.solution.InclinePoseHelper;
import gnss.solution.MagneticInclineCalibration;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.gnss2.GnssTime;
import text.StringFormat;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import library.geoposition.Incline_Coordinate_xyh;
import library.geoposition.Incline_MagneticCorrectParameter;
import library.geoposition.Incline_MagneticTranslationParameter;
import library.geoposition.Incline_PoseSensorData;

import unnamed.AntennaCodes;

/**
 * The two record lists and currentMode are the state shared by onPose, onClick and
 * computeCalibration. onClick sets the mode, onPose appends to the list the mode selects, and
 * computeCalibration reads both lists by position.
 */
public class InclineCalibrationFragment extends BaseCalibrationFragment implements View.OnClickListener {
    public static final int STATE_IDLE = 0;

    /**
     * Accepted center samples; onPose stops adding at ten, and onClick clears the list only when a
     * new center run starts or on the reset button.
     */
    public ArrayList<GpsPosData> centerRecords = new ArrayList<>();
    /**
     * Accepted tilted samples in capture order. Positions 0–9, 10–19, 20–29 and 30–39 come from
     * the four azimuth windows, and computeCalibration buckets them by direction purely from that
     * order.
     */
    public ArrayList<GpsPosData> inclineRecords = new ArrayList<>();

    private View dialogView;

    private Spinner antennaSpinner;
    EditText antennaHeightEdit;
    EditText antennaOffsetEdit;
    private Button centerButton;
    private Button inclineButton;
    private Button finishButton;
    private ProgressBar centerProgress;
    private ProgressBar inclineProgress;
    private ImageView iconView;
    private TextView centerStatus;
    private TextView inclineStatus;

    private TextView stateText;
    private TextView rmsText;
    private TextView tiltText;
    private TextView latitudeText;
    private TextView utcText;

    /**
     * Bias for solution A in degrees, written by computeCalibration as the robust average of the
     * four direction biases and read by saveCalibration when it builds the command.
     */
    private double magneticBiasA;
    /**
     * Bias for solution B, derived the same way but from yaw2 with negated pitch and roll.
     */
    private double magneticBiasB;

    /**
     * Mode codes that are only compared for equality with currentMode; their numeric values carry
     * no other meaning here.
     */
    private int modeIdle = 10;
    private int modeCenter = 11;
    private int modeIncline = 12;

    /**
     * Starts idle, so onPose shows readouts but records nothing until a mode button is pressed.
     */
    private int currentMode = modeIdle;

    /**
     * Working copy that is filled from the global AntennaConfig each time the antenna dialog
     * opens.
     */
    AntennaConfig antennaSettings = new AntennaConfig();

    // Averages four values; when their spread reaches 3.0 one extreme value is dropped.
    private double robustAverage(double a, double b, double c, double d) {
        // Sorted copy of the inputs; the parameters a–d keep their order, and the small-spread
        // branch averages them directly.
        double[] values = new double[]{a, b, c, d};

        // Exchange sort into ascending order, which is enough for a fixed four values.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (values[j] < values[i]) {
                    double temp = values[i];
                    values[i] = values[j];
                    values[j] = temp;
                }
            }
        }

        // A spread below 3.0 gives the plain mean, e.g. 1, 2, 2.5 and 3.5 have spread 2.5 and
        // return 9 / 4 = 2.25.
        if (values[3] - values[0] < 3.0) {
            return (a + b + c + d) / 4.0;
        } else {
            // Values within ±1e-6 of zero count as neither positive nor negative.
            double positiveSum = 0.0;
            double negativeSum = 0.0;
            int positiveCount = 0;
            int negativeCount = 0;

            for (int i = 0; i < 4; i++) {
                if (values[i] > 1.0e-6) {
                    positiveCount++;
                    positiveSum += values[i];
                } else if (values[i] < -1.0e-6) {
                    negativeCount++;
                    negativeSum += values[i];
                }
            }

            // With more positives than negatives the smallest value is zeroed, e.g. 10, 11, 12 and
            // 20 give (0 + 11 + 12 + 20) / 3 ≈ 14.333.
            if (positiveCount > negativeCount) {
                values[0] = 0.0;
            } else if (positiveCount < negativeCount) {
                values[3] = 0.0;
            } else {
                // On a tie the sums decide: a larger positive magnitude zeroes the largest value,
                // otherwise the smallest is zeroed. For example, -5, -1, 2 and 6 have sums 8 and
                // -6, so 6 is zeroed and the result is (-5 - 1 + 2 + 0) / 3 ≈ -1.333.
                if (Math.abs(positiveSum) > Math.abs(negativeSum)) {
                    values[3] = 0.0;
                } else {
                    values[0] = 0.0;
                }
            }
            // The zeroed slot adds nothing to the sum, and dividing by 3 treats it as removed.
            return (values[0] + values[1] + values[2] + values[3]) / 3.0;
        }
    }

    // Difference of two azimuths in degrees, taking the wrap at 0/360 into account.
    private double angleDifference(double a, double b) {
        // For a in [0, 90) and b in (270, 360], a counts as past the wrap: a = 10 and b = 350 give
        // 10 + 360 - 350 = 20 rather than -340.
        if (((a > 1.0e-6 && a < 90.0) || Math.abs(a) < 1.0e-6) &&
                ((b > 270.0 && b < 360.0) || Math.abs(b - 360.0) < 1.0e-6)) {
            return a + 360.0 - b;
        } else if (((b > 1.0e-6 && b < 90.0) || Math.abs(b) < 1.0e-6) &&
                ((a > 270.0 && a < 360.0) || Math.abs(a - 360.0) < 1.0e-6)) {
            // This is the mirror case with b near 0 and a near 360: a = 350 and b = 10 give 350 -
            // 10 - 360 = -20.
            return a - b - 360.0;
        } else {
            // Any other pair is subtracted directly, and the result is not normalised into any
            // range.
            return a - b;
        }
    }

    // Azimuth in degrees of the offset (deltaX, deltaY).
    private double azimuthOf(double deltaX, double deltaY) {
        // Stays 0 when both offsets are within 1e-6 of zero.
        double angle = 0.0;
        // When deltaX is near zero the point lies on the 90/270 axis: a positive deltaY gives 90,
        // and any other non-zero deltaY gives 270.
        if (Math.abs(deltaX) < 1.0e-6) {
            if (!(Math.abs(deltaY) < 1.0e-6)) {
                if (deltaY > 1.0e-6) {
                    angle = 90.0;
                } else if (deltaY < 1.0e-6) {
                    angle = 270.0;
                }
            }
        } else if (deltaX > 1.0e-6) {
            // Positive deltaX with positive deltaY is the first quadrant, e.g. (1, 1) gives 45.
            if (deltaY > 1.0e-6) {
                angle = Math.atan(deltaY / deltaX) * 180.0 / Math.PI;
            } else if (deltaY < 1.0e-6) {
                // Positive deltaX with deltaY up to 1e-6 has a non-positive atan, so (1, -1) gives
                // 315 and (1, 0) gives 360.
                angle = 360.0 + (Math.atan(deltaY / deltaX) * 180.0 / Math.PI);
            }
        } else if (deltaX < 1.0e-6) {
            if (deltaY > 1.0e-6) {
                // Negative deltaX shifts atan by 180 for either sign of deltaY, e.g. (-1, 1) gives
                // 135 and (-1, -1) gives 225.
                angle = 180.0 + (Math.atan(deltaY / deltaX) * 180.0 / Math.PI);
            } else if (deltaY < 1.0e-6) {
                angle = 180.0 + (Math.atan(deltaY / deltaX) * 180.0 / Math.PI);
            } else if (Math.abs(deltaY) < 1.0e-6) {
                angle = 180.0;
            }
        }
        // The angle is measured from the positive deltaX axis turning toward positive deltaY, and
        // lies within [0, 360].
        return angle;
    }

    /**
     * Handles one pose. It reads the current solution record and refreshes the readouts. In a
     * recording mode it then appends the record to the active list, but only if the fix, motion,
     * interference and tilt checks pass.
     */
    @Override
    public void onPose(GeoPose geoPose) {
        SessionHandle sharedInstance = SolutionManager.getSharedInstance();
        GpsPosData gpsPosData = null;
        try {
            // The record is filled while the solution manager's trace lock is held. The finally
            // block releases that lock under the same label, even if filling throws.
            gpsPosData = ((SolutionManager) sharedInstance).lockWithTrace("updateUI(AtGEOPOSE)").fillRecord(null, "updateUI(AtGEPOSE)");
        } finally {
            ((SolutionManager) sharedInstance).traceLock.release("updateUI(AtGEOPOSE)");
        }
        // Without a solution record nothing is displayed or recorded for this pose.
        if (gpsPosData == null) {
            return;
        }

        String formatWithLocale = StringFormat.formatWithLocale(
                Locale.ENGLISH, "(%d) %s", new Object[]{
                        Integer.valueOf(gpsPosData.getFixStatus().getValue()), gpsPosData.getStatusMark()});
        stateText.setText(formatWithLocale);
        // Horizontal and vertical errors are shown with three decimals and the data age with one,
        // always with English number formatting.
        String formatWithLocale2 = StringFormat.formatWithLocale(Locale.ENGLISH,
                "H:%.3f, V:%.3f, D:%.1f", new Object[]{
                        Double.valueOf(gpsPosData.getHorizontalError()), Double
                        .valueOf(gpsPosData.getVerticalError()), Double.valueOf(gpsPosData.getDataAge())});
        rmsText.setText(formatWithLocale2);
        // The view held in latitudeText shows the pole azimuth here, in degrees with six decimals.
        String formatAngle = AngleConverter.formatAngle(
                geoPose.getPoleAzimuth(), AngleFormat.DEG, 6);
        latitudeText.setText(formatAngle);
        String formatAngle2 = AngleConverter.formatAngle(
                geoPose.getTiltAngle(), AngleFormat.DEG, 6);
        tiltText.setText(formatAngle2);
        // Only the hour, minute and second of the fix epoch are shown.
        GnssTime utcTime = gpsPosData.getFixedEpochs();
        formatWithLocale = StringFormat.formatWithLocale(Locale.ENGLISH,
                "%02d:%02d:%02d", new Object[]{
                        Integer.valueOf(utcTime.getHour()),
                        Integer.valueOf(utcTime.getMinute()), Integer.valueOf(utcTime.getSecond())});
        utcText.setText(formatWithLocale);
        // Both status lines are reset to black on every update, and only an accepting branch below
        // turns the active one blue.
        inclineStatus.setTextColor(Color.BLACK);
        centerStatus.setTextColor(Color.BLACK);

        // The checks run in a fixed order: RTK fix, then stationary, then no magnetic
        // interference. The first failure is written to the active mode's status line, and no
        // sample is taken on that update.
        if (!gpsPosData.getFixStatus().isRtkFix()) {
            formatWithLocale = getString(R.string.Not_Fixed);
            if (currentMode == modeCenter) {
                centerStatus.setText(formatWithLocale);
            } else if (currentMode == modeIncline) {
                inclineStatus.setText(formatWithLocale);
            }
        } else if (!geoPose.isStationary()) {
            formatWithLocale = getString(R.string.Non_stationary);
            if (currentMode == modeCenter) {
                centerStatus.setText(formatWithLocale);
            } else if (currentMode == modeIncline) {
                inclineStatus.setText(formatWithLocale);
            }
        } else if (geoPose.isMagneticInterference()) {
            formatWithLocale = getString(R.string.Magnetic_interference);
            if (currentMode == modeCenter) {
                centerStatus.setText(formatWithLocale);
            } else if (currentMode == modeIncline) {
                inclineStatus.setText(formatWithLocale);
            }
        } else if (currentMode == modeCenter && centerRecords.size() < 10) {
            // This branch is center mode with fewer than ten samples; once ten exist, further
            // updates fall through without recording.
            centerStatus.setTextColor(Color.BLUE);
            // Only a near-vertical pole with tilt under 0.5 degrees is accepted. Otherwise the
            // current tilt is shown in DMS and the sample is dropped.
            if (Math.abs(geoPose.getTiltAngle()) < 0.5) {
                centerRecords.add(gpsPosData);
                centerProgress.setProgress(centerRecords.size());
                formatWithLocale = StringFormat.formatWithLocale(
                        Locale.ENGLISH,
                        "%d / %d", new Object[]{
                                Integer
                                        .valueOf(centerRecords.size()), Integer
                                .valueOf(10)});
                centerStatus.setText(formatWithLocale);
                // The tenth sample ends the center run: the mode returns to idle and both buttons
                // become usable again. Finish is enabled here only if at least ten tilted samples
                // already exist.
                if (centerRecords.size() >= 10) {
                    playAlert();
                    currentMode = modeIdle;
                    formatWithLocale = getString(R.string.Center_point_is_completed);
                    centerStatus.setText(formatWithLocale);
                    formatWithLocale = getString(R.string.button_center);
                    centerButton.setText(formatWithLocale);
                    centerButton.setEnabled(true);
                    inclineButton.setEnabled(true);
                    if (inclineRecords.size() >= 10) {
                        finishButton.setEnabled(true);
                    }
                }
            } else {
                formatWithLocale = StringFormat.formatWithLocale(
                        Locale.ENGLISH,
                        getString(R.string.Tilt_angle_must_be_less_than_0_3000), new Object[]{
                                AngleConverter.formatAngle(geoPose.getTiltAngle(), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6)});
                centerStatus.setText(formatWithLocale);
            }
        } else if (currentMode == modeIncline && inclineRecords.size() < 40) {
            // This is incline mode. The list size selects the phase, with ten samples for each
            // 20-degree azimuth window centred on 45, 135, 225 and 315 degrees.
            inclineStatus.setTextColor(Color.BLUE);
            if (inclineRecords.size() < 40) {
                if (inclineRecords.size() < 10) {
                    // For samples 0–9 the azimuth must lie strictly between 35 and 55 and the tilt
                    // magnitude strictly between 25 and 35. For example, azimuth 50 with tilt 30
                    // is taken, while azimuth 60 only shows the direction prompt.
                    if (geoPose.getPoleAzimuth() > 35.0 && geoPose.getPoleAzimuth() < 55.0) {
                        if (Math.abs(geoPose.getTiltAngle()) > 25.0 && Math.abs(geoPose.getTiltAngle()) < 35.0) {
                            inclineRecords.add(gpsPosData);
                            formatWithLocale = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%d / %d", new Object[]{Integer.valueOf(inclineRecords.size()), Integer.valueOf(40)});
                            inclineStatus.setText(formatWithLocale);
                        } else {
                            formatWithLocale = getString(R.string.Tilt_angle_must_be_greater_than_25_and_less_than_35);
                            inclineStatus.setText(formatWithLocale);
                        }
                    } else {
                        formatWithLocale = getString(R.string.Plese_keep_tilt_to_east_direction);
                        inclineStatus.setText(formatWithLocale);
                    }
                    // This check follows the add, so it fires only on the update that reaches 10;
                    // the next update already falls into the next window's branch.
                    if (inclineRecords.size() == 10) {
                        playAlert();
                    }
                } else if (inclineRecords.size() < 20) {
                    // The second window, 125–145 degrees, covers samples 10–19 under the same tilt
                    // limits.
                    if (geoPose.getPoleAzimuth() > 125.0 && geoPose.getPoleAzimuth() < 145.0) {
                        if (Math.abs(geoPose.getTiltAngle()) > 25.0 && Math.abs(geoPose.getTiltAngle()) < 35.0) {
                            inclineRecords.add(gpsPosData);
                            formatWithLocale = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%d / %d", new Object[]{Integer.valueOf(inclineRecords.size()), Integer.valueOf(40)});
                            inclineStatus.setText(formatWithLocale);
                        } else {
                            formatWithLocale = getString(R.string.Tilt_angle_must_be_greater_than_25_and_less_than_35);
                            inclineStatus.setText(formatWithLocale);
                        }
                    } else {
                        formatWithLocale = getString(R.string.Plese_keep_tilt_to_south_direction);
                        inclineStatus.setText(formatWithLocale);
                    }
                    if (inclineRecords.size() == 20) {
                        playAlert();
                    }
                } else if (inclineRecords.size() < 30) {
                    // The third window, 215–235 degrees, covers samples 20–29.
                    if (geoPose.getPoleAzimuth() > 215.0 && geoPose.getPoleAzimuth() < 235.0) {
                        if (Math.abs(geoPose.getTiltAngle()) > 25.0 && Math.abs(geoPose.getTiltAngle()) < 35.0) {
                            inclineRecords.add(gpsPosData);
                            formatWithLocale = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%d / %d", new Object[]{Integer.valueOf(inclineRecords.size()), Integer.valueOf(40)});
                            inclineStatus.setText(formatWithLocale);
                        } else {
                            formatWithLocale = getString(R.string.Tilt_angle_must_be_greater_than_25_and_less_than_35);
                            inclineStatus.setText(formatWithLocale);
                        }
                    } else {
                        formatWithLocale = getString(R.string.Plese_keep_tilt_to_west_direction);
                        inclineStatus.setText(formatWithLocale);
                    }
                    if (inclineRecords.size() == 30) {
                        playAlert();
                    }
                } else if (inclineRecords.size() < 40) {
                    // The fourth window, 305–325 degrees, covers samples 30–39.
                    if (geoPose.getPoleAzimuth() > 305.0 && geoPose.getPoleAzimuth() < 325.0) {
                        if (Math.abs(geoPose.getTiltAngle()) > 25.0 && Math.abs(geoPose.getTiltAngle()) < 35.0) {
                            inclineRecords.add(gpsPosData);
                            formatWithLocale = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%d / %d", new Object[]{Integer.valueOf(inclineRecords.size()), Integer.valueOf(40)});
                            inclineStatus.setText(formatWithLocale);
                        } else {
                            inclineStatus.setText(getString(R.string.Tilt_angle_must_be_greater_than_25_and_less_than_35));
                        }
                    } else {
                        inclineStatus.setText(getString(R.string.Plese_keep_tilt_to_north_direction));
                    }
                    if (inclineRecords.size() == 40) {
                        playAlert();
                    }
                }
            }
            // Reaching 40 ends the tilted run, returns to idle and enables finish.
            if (inclineRecords.size() >= 40) {
                currentMode = modeIdle;
                formatWithLocale = getString(R.string.Incline_point_is_completed);
                inclineStatus.setText(formatWithLocale);
                formatWithLocale = getString(R.string.button_incline);
                inclineButton.setText(formatWithLocale);
                inclineButton.setEnabled(true);
                centerButton.setEnabled(true);
                if (inclineRecords.size() >= 40) {
                    finishButton.setEnabled(true);
                }
            }
            // The bar's maximum is 40, set in onCreateView, so it fills once all four windows are
            // complete.
            inclineProgress.setProgress(inclineRecords.size());
        }
    }

    /**
     * Attitude updates are ignored; all sampling happens in onPose.
     */
    @Override
    public void onAttitude(AttitudeData attitudeData) {
    }

    /**
     * Computes and validates both bias angles and returns true only when the confirm dialog is
     * shown; every failure path shows a toast and returns false. poleHeight is subtracted from the
     * center altitude and also passed to the pose and correction routines.
     */
    public boolean computeCalibration(double poleHeight) {
        // Both lists must hold samples, otherwise the method shows "No GPS data" at its end.
        if (this.centerRecords.size() != 0 && this.inclineRecords.size() != 0) {
            double latitudeSum = 0.0;
            double longitudeSum = 0.0;
            double altitudeSum = 0.0;
            for (GpsPosData record : this.centerRecords) {
                latitudeSum += record.getLatitude();
                longitudeSum += record.getLongitude();
                altitudeSum += record.getAltitude();
            }
            // The pooled coordinate is only needed for the projection. It is recycled right after,
            // so it must not be read once recycle() has run.
            PooledBlhCoord centerBlh = BlhCoordPool.getInstance().obtain();
            centerBlh.setLatitude(latitudeSum / ((double) this.centerRecords.size()));
            centerBlh.setLongitude(longitudeSum / ((double) this.centerRecords.size()));
            // The center height is the averaged altitude minus poleHeight, e.g. 105.2 averaged
            // with a 2.0 pole gives 103.2.
            centerBlh.setAltitude(altitudeSum / ((double) this.centerRecords.size()) - poleHeight);
            // The averaged longitude is passed both to the center projection and to every toXyh
            // call, so all projected positions share that parameter.
            double longitude = centerBlh.getLongitude();
            CoordHolder center = new CoordHolder(CoordinateSystemManager.getInstance().projectCoordinate(centerBlh, longitude));
            centerBlh.recycle();
            ArrayList<GpsPosData> eastRecords = new ArrayList<>();
            ArrayList<GpsPosData> southRecords = new ArrayList<>();
            ArrayList<GpsPosData> westRecords = new ArrayList<>();
            ArrayList<GpsPosData> northRecords = new ArrayList<>();
            int inclineCount = this.inclineRecords.size();
            for (int index = 0; index < inclineCount; ++index) {
                GpsPosData record = this.inclineRecords.get(index);
                // Each tilted record gets its projected position attached, and the direction loops
                // and the residual loop later read it back with getPosition.
                CoordHolder position = new CoordHolder(CoordinateSystemManager.getInstance().toXyh(record.getLatitude(), record.getLongitude(), record.getAltitude(), longitude));
                record.addPosition(position);
                this.inclineRecords.set(index, record);
                // Only the squared x and y terms are computed here; together with the height term
                // below they give the 3-D distance from the center. Offsets of 6, 8 and 0 give
                // exactly 10 and are still kept.
                double squaredX = Math.pow(center.getX() - position.getX(), 2.0);
                double squaredXY = Math.pow(center.getY() - position.getY(), 2.0) + squaredX;
                // only samples close to the averaged center point are used
                if (!(Math.sqrt(Math.pow(center.getH() - position.getH(), 2.0) + squaredXY) > 10.0)) {
                    // Buckets are chosen by list index to match the capture phases in onPose, so
                    // records from index 40 up join no bucket.
                    if (index < 10) {
                        eastRecords.add(record);
                    } else if (index < 20) {
                        southRecords.add(record);
                    } else if (index < 30) {
                        westRecords.add(record);
                    } else if (index < 40) {
                        northRecords.add(record);
                    }
                }
            }
            boolean directionsValid;
            // Each direction needs at least one kept sample. Otherwise both error toasts are shown
            // and the method returns false.
            if (eastRecords.size() != 0 && southRecords.size() != 0 && westRecords.size() != 0 && northRecords.size() != 0) {
                directionsValid = true;
            } else {
                Toast.makeText(this.getActivity(), R.string.toast_data_error, Toast.LENGTH_SHORT).show();
                directionsValid = false;
            }
            if (!directionsValid) {
                Toast.makeText(this.getActivity(), "The coordinate data in the four directions divided into southeast and northwest is wrong", Toast.LENGTH_SHORT).show();
                return false;
            }

            // For each direction this computes the mean angle difference between each sample's
            // pole yaw and the azimuth of its position from the center, separately for solutions A
            // and B.
            double eastSumA = 0.0;
            double eastSumB = 0.0;
            for (int index = eastRecords.size() - 1; index >= 0; --index) {
                GpsPosData record = eastRecords.get(index);
                CoordHolder position = new CoordHolder(record.getPosition());
                GeoPose pose = record.getTargetPoint();
                if (pose != null) {
                    double angleX = pose.getPitch();
                    double angleY = pose.getRoll();
                    double yaw = pose.getYaw();
                    double yaw2 = pose.getYaw2();
                    // Solution A uses pitch, roll and yaw as they are, and solution B uses the
                    // negated pitch and roll with the second yaw.
                    double poleYawA = InclinePoseHelper.getPoleYaw(angleX, angleY, yaw);
                    double poleYawB = InclinePoseHelper.getPoleYaw(-angleX, -angleY, yaw2);
                    double azimuth = this.azimuthOf(position.getX() - center.getX(), position.getY() - center.getY());
                    eastSumA += this.angleDifference(poleYawA, azimuth);
                    eastSumB += this.angleDifference(poleYawB, azimuth);
                }
            }
            // The sum is divided by the bucket size, so a record without a target pose still
            // counts in the divisor while adding nothing to the sum.
            double eastBiasA = eastSumA / ((double) eastRecords.size());
            double eastBiasB = eastSumB / ((double) eastRecords.size());

            // The south samples go through the same computation.
            double southSumA = 0.0;
            double southSumB = 0.0;
            for (int index = southRecords.size() - 1; index >= 0; --index) {
                GpsPosData record = southRecords.get(index);
                CoordHolder position = new CoordHolder(record.getPosition());
                GeoPose pose = record.getTargetPoint();
                if (pose != null) {
                    double angleX = pose.getPitch();
                    double angleY = pose.getRoll();
                    double yaw = pose.getYaw();
                    double yaw2 = pose.getYaw2();
                    double poleYawA = InclinePoseHelper.getPoleYaw(angleX, angleY, yaw);
                    double poleYawB = InclinePoseHelper.getPoleYaw(-angleX, -angleY, yaw2);
                    double azimuth = this.azimuthOf(position.getX() - center.getX(), position.getY() - center.getY());
                    southSumA += this.angleDifference(poleYawA, azimuth);
                    southSumB += this.angleDifference(poleYawB, azimuth);
                }
            }
            double southBiasA = southSumA / ((double) southRecords.size());
            double southBiasB = southSumB / ((double) southRecords.size());

            // The west samples go through the same computation.
            double westSumA = 0.0;
            double westSumB = 0.0;
            for (int index = westRecords.size() - 1; index >= 0; --index) {
                GpsPosData record = westRecords.get(index);
                CoordHolder position = new CoordHolder(record.getPosition());
                GeoPose pose = record.getTargetPoint();
                if (pose != null) {
                    double angleX = pose.getPitch();
                    double angleY = pose.getRoll();
                    double yaw = pose.getYaw();
                    double yaw2 = pose.getYaw2();
                    double poleYawA = InclinePoseHelper.getPoleYaw(angleX, angleY, yaw);
                    double poleYawB = InclinePoseHelper.getPoleYaw(-angleX, -angleY, yaw2);
                    double azimuth = this.azimuthOf(position.getX() - center.getX(), position.getY() - center.getY());
                    westSumA += this.angleDifference(poleYawA, azimuth);
                    westSumB += this.angleDifference(poleYawB, azimuth);
                }
            }
            double westBiasA = westSumA / ((double) westRecords.size());
            double westBiasB = westSumB / ((double) westRecords.size());

            // The north samples go through the same computation.
            double northSumA = 0.0;
            double northSumB = 0.0;
            for (int index = northRecords.size() - 1; index >= 0; --index) {
                GpsPosData record = northRecords.get(index);
                CoordHolder position = new CoordHolder(record.getPosition());
                GeoPose pose = record.getTargetPoint();
                if (pose != null) {
                    double angleX = pose.getPitch();
                    double angleY = pose.getRoll();
                    double yaw = pose.getYaw();
                    double yaw2 = pose.getYaw2();
                    double poleYawA = InclinePoseHelper.getPoleYaw(angleX, angleY, yaw);
                    double poleYawB = InclinePoseHelper.getPoleYaw(-angleX, -angleY, yaw2);
                    double azimuth = this.azimuthOf(position.getX() - center.getX(), position.getY() - center.getY());
                    northSumA += this.angleDifference(poleYawA, azimuth);
                    northSumB += this.angleDifference(poleYawB, azimuth);
                }
            }
            double northBiasA = northSumA / ((double) northRecords.size());
            double northBiasB = northSumB / ((double) northRecords.size());

            // These are the six pairwise absolute differences of the four A biases.
            ArrayList<Double> differences = new ArrayList<Double>();
            differences.add(Math.abs(southBiasA - eastBiasA));
            differences.add(Math.abs(westBiasA - eastBiasA));
            differences.add(Math.abs(northBiasA - eastBiasA));
            differences.add(Math.abs(westBiasA - southBiasA));
            differences.add(Math.abs(northBiasA - southBiasA));
            differences.add(Math.abs(northBiasA - westBiasA));
            // Takes the largest of the six, e.g. biases 2, 3, 4 and 8 give 6.
            double maxDifference = 0.0;
            for (int index = 0; index < differences.size(); ++index) {
                if (index == 0) {
                    maxDifference = differences.get(index);
                } else {
                    maxDifference = Math.max(maxDifference, differences.get(index));
                }
            }
            // A spread over 5 degrees rejects the calibration and shows the four A biases; the B
            // biases take no part in this check.
            if (maxDifference > 5.0) {
                String message = StringFormat.formatWithLocale(Locale.ENGLISH,
                        this.getString(R.string.string_magnetic_declination) + "(%1$.3f, %2$.3f, %3$.3f, %4$.3f)"
                                + this.getString(R.string.string_difference_value_error),
                        eastBiasA, southBiasA, westBiasA, northBiasA);
                Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Both robust averages are stored in the singleton before the corrected positions
            // below are computed.
            this.magneticBiasA = this.robustAverage(eastBiasA, southBiasA, westBiasA, northBiasA);
            this.magneticBiasB = this.robustAverage(eastBiasB, southBiasB, westBiasB, northBiasB);
            MagneticInclineCalibration.getInstance().SetMagneticBiasAngle_A(this.magneticBiasA);
            MagneticInclineCalibration.getInstance().SetMagneticBiasAngle_B(this.magneticBiasB);
            // measured is reused for every record and overwritten before each correction call.
            Incline_Coordinate_xyh measured = new Incline_Coordinate_xyh();
            Incline_Coordinate_xyh errorSumA = new Incline_Coordinate_xyh();
            Incline_Coordinate_xyh errorSumB = new Incline_Coordinate_xyh();
            int successCountA = 0;
            int successCountB = 0;
            // This loop covers every tilted record, including those dropped by the 10-unit filter,
            // and compares each corrected position with the projected center.
            for (int index = 0; index < this.inclineRecords.size(); ++index) {
                GpsPosData record = this.inclineRecords.get(index);
                GeoPose pose = record.getTargetPoint();
                if (pose != null) {
                    // The incline state is updated from the pose and pole height before the sensor
                    // data is built from that pose.
                    InclinePoseHelper.updateInclineState(pose, poleHeight);
                    Incline_PoseSensorData sensorData = InclinePoseHelper.toPoseSensorData(pose);
                    sensorData.setYaw(pose.getYaw());
                    sensorData.setYaw_2(pose.getYaw2());
                    sensorData.setYaw_Y(pose.getYawY());
                    // Only poses flagged as tracking are corrected and counted.
                    if (pose.isTracking()) {
                        CoordHolder position = record.getPosition();
                        measured.setx(position.getX());
                        measured.sety(position.getY());
                        measured.seth(position.getH());
                        Incline_Coordinate_xyh resultA = MagneticInclineCalibration.getInstance().Position_Geometry_A(measured, sensorData, poleHeight);
                        // Failed calculations are neither counted nor summed, so each average
                        // covers successes only.
                        if (resultA.getIsCalculateSuccess()) {
                            ++successCountA;
                            // Absolute per-axis errors are summed, so positive and negative
                            // deviations do not cancel out.
                            errorSumA.setx(errorSumA.getx() + Math.abs(resultA.getx() - center.getX()));
                            errorSumA.sety(errorSumA.gety() + Math.abs(resultA.gety() - center.getY()));
                            errorSumA.seth(errorSumA.geth() + Math.abs(resultA.geth() - center.getH()));
                        }
                        Incline_Coordinate_xyh resultB = MagneticInclineCalibration.getInstance().Position_Geometry_B(measured, sensorData, poleHeight);
                        if (resultB.getIsCalculateSuccess()) {
                            ++successCountB;
                            errorSumB.setx(errorSumB.getx() + Math.abs(resultB.getx() - center.getX()));
                            errorSumB.sety(errorSumB.gety() + Math.abs(resultB.gety() - center.getY()));
                            errorSumB.seth(errorSumB.geth() + Math.abs(resultB.geth() - center.getH()));
                        }
                    }
                }
            }
            // The A averages are computed before the count check. With successCountA at zero they
            // are not finite, and they are only used inside the branch that needs both counts
            // non-zero.
            double averageErrorX = errorSumA.getx() / ((double) successCountA);
            double averageErrorY = errorSumA.gety() / ((double) successCountA);
            double averageErrorH = errorSumA.geth() / ((double) successCountA);
            // Both solutions need at least one successful correction, otherwise a data-error toast
            // is shown.
            if (successCountA != 0 && successCountB != 0) {
                String residual;
                if (successCountA > 0) {
                    residual = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f, %.3f, %.3f", averageErrorX, averageErrorY, averageErrorH);
                } else {
                    residual = "";
                }
                // Each A axis average must be at most 0.1. For example, 0.02, 0.05 and 0.12 fail
                // on H and show the residual toast instead.
                if (!(Math.abs(averageErrorX) > 0.1) && !(Math.abs(averageErrorY) > 0.1) && !(Math.abs(averageErrorH) > 0.1)) {
                    if (successCountB > 0) {
                        double averageErrorXB = errorSumB.getx() / ((double) successCountB);
                        double averageErrorYB = errorSumB.gety() / ((double) successCountB);
                        double averageErrorHB = errorSumB.geth() / ((double) successCountB);
                        // The B residuals are appended in parentheses after the A ones, for
                        // display only.
                        residual = StringUtils.concat(residual, StringFormat.formatWithLocale(Locale.ENGLISH, "(%.3f, %.3f, %.3f)", averageErrorXB, averageErrorYB, averageErrorHB));
                    }
                    String message = StringFormat.formatWithLocale(Locale.ENGLISH, this.getString(R.string.The_correct_angle_and_Average_Error_is), this.magneticBiasA, this.magneticBiasB, residual);
                    // The dialog shows both biases and the residual text, and its listener is a
                    // SaveWhenReadyTask built with this fragment.
                    DialogHelper.showConfirmDialog(this.getActivity(), StringUtils.concat("    ", message), new SaveWhenReadyTask(this));
                    return true;
                }
                String message = StringFormat.formatWithLocale(Locale.ENGLISH,
                        this.getString(R.string.string_residual) + "(%1$s)" + this.getString(R.string.string_residual_info), residual);
                Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
                return false;
            }
            Toast.makeText(this.getActivity(), R.string.toast_data_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(this.getActivity(), "No GPS data", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Plays the default sound of RingtoneManager.TYPE_NOTIFICATION (2) through the application
     * context. A null ringtone is skipped, and any exception is printed and swallowed so a sound
     * failure never interrupts sampling.
     */
    public void playAlert() {
        try {
            Uri uri = RingtoneManager.getDefaultUri(2);
            Ringtone ringtone = RingtoneManager.getRingtone(AppHelper.getAppContext(), uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. The two mode buttons act as toggles that refuse to switch while the
     * other mode is recording.
     */
    @Override
    public void onClick(View view) {
        // -16777216 is 0xFF000000, opaque black, the same colour onPose resets to.
        inclineStatus.setTextColor(-16777216);
        centerStatus.setTextColor(-16777216);
        int toastDuration = Toast.LENGTH_SHORT;
        if (view.getId() == R.id.btn_tl) {
            // Starting a center run clears the previous center samples and disables the incline
            // button until the run stops or completes.
            if (currentMode == modeIdle) {
                currentMode = modeCenter;
                iconView.setImageResource(R.drawable.bmp_s321_vertical);
                String label = getString(R.string.button_stop);
                centerButton.setText(label);
                inclineButton.setEnabled(false);
                centerRecords.clear();
                centerProgress.setProgress(0);
            } else if (currentMode == modeCenter) {
                // Stopping early keeps the samples gathered so far, but disables finish and clears
                // the progress and status.
                currentMode = modeIdle;
                String label = getString(R.string.button_center);
                centerButton.setText(label);
                inclineButton.setEnabled(true);
                finishButton.setEnabled(false);
                centerProgress.setProgress(0);
                centerStatus.setText("");
            } else if (currentMode == modeIncline) {
                // While tilted samples are being recorded, this button only reports the current
                // mode in a toast.
                Toast.makeText(this.getActivity(), this.getString(R.string.textview_current_record_mode) + this.getString(R.string.button_incline), toastDuration).show();
            }
        } else if (view.getId() == R.id.btn_tr) {
            // Starting a tilted run clears all earlier tilted samples, so the four windows are
            // always captured again from the first.
            if (currentMode == modeIdle) {
                currentMode = modeIncline;
                iconView.setImageResource(R.drawable.bmp_s321_incline);
                String label = getString(R.string.button_stop);
                inclineButton.setText(label);
                centerButton.setEnabled(false);
                inclineRecords.clear();
                inclineProgress.setProgress(0);
            } else if (currentMode == modeCenter) {
                Toast.makeText(this.getActivity(), this.getString(R.string.textview_current_record_mode) + this.getString(R.string.button_center), toastDuration).show();
            } else if (currentMode == modeIncline) {
                // Stopping the tilted run mirrors stopping the center run, and the records
                // gathered so far stay in the list.
                currentMode = modeIdle;
                String label = getString(R.string.button_incline);
                inclineButton.setText(label);
                centerButton.setEnabled(true);
                finishButton.setEnabled(false);
                inclineStatus.setText("");
                inclineProgress.setProgress(0);
            }
        } else if (view.getId() == R.id.btn_l) {
            // Without an attached activity the antenna dialog is not built and the click does
            // nothing.
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                dialogView = LayoutInflater.from(activity).inflate(R.layout.antennal_sensor, null);
                antennaSpinner = (Spinner) dialogView.findViewById(R.id.spinner1);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.planets, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                antennaSpinner.setAdapter(adapter);
                antennaSpinner.setOnItemSelectedListener(new AntennaCodeSelectListener(this));
                antennaHeightEdit = (EditText) dialogView.findViewById(R.id.edittext1);
                antennaOffsetEdit = (EditText) dialogView.findViewById(R.id.edittext2);
                antennaHeightEdit.addTextChangedListener(new OffsetTextWatcher(this));

                // The working copy takes its measure type and height from the global AntennaConfig
                // before the fields are filled, so the dialog opens with the current values.
                antennaSettings.setMeasureType(AntennaConfig.getInstance().getMeasureType());
                antennaSettings.setDefaultHeight(AntennaConfig.getInstance().getAntennaHeight());

                // The spinner position is looked up from the measure type through
                // AntennaCodes.indexOfType.
                antennaSpinner.setSelection(AntennaCodes.indexOfType(antennaSettings.getMeasureType()));
                double antennaValue = antennaSettings.getAntennaOffset();
                antennaOffsetEdit.setText(UnitUtils.formatLengthDigits(antennaValue, 3));
                antennaValue = antennaSettings.getAntennaHeight();
                antennaHeightEdit.setText(UnitUtils.formatLengthDigits(antennaValue, 3));

                int titleRes = R.string.dialog_title_setting_antenna;

                // The dialog receives a CorrectDeclinationTask bound to this fragment as its
                // listener.
                CorrectDeclinationTask listener = new CorrectDeclinationTask(this);

                DialogHelper.showTitledDialog(activity, titleRes, dialogView, listener);
            }
        } else if (view.getId() == R.id.btn_c) {
            // The declination dialog's field is prefilled with the singleton's current A bias to
            // four decimals and passed to a DeclinationInputTask.
            View viewForBuckets = LayoutInflater.from(this.getActivity()).inflate(R.layout.declination_sensor_set, null, false);

            EditText et_4 = (EditText) viewForBuckets.findViewById(R.id.et_4);

            double declination = MagneticInclineCalibration.getInstance().getBiasAngleA();
            String declinationText = StringFormat.format("%.4f", Double.valueOf(declination));
            et_4.setText(declinationText);

            int titleRes = R.string.dialog_title_magnetic_declination_settings;
            DialogHelper.showTitledDialog(this.getActivity(), titleRes, viewForBuckets, new DeclinationInputTask(this, et_4));
        } else if (view.getId() == R.id.btn_r) {
            // Reset clears both lists and both status texts. With both lists now empty, the check
            // below disables finish.
            this.centerRecords.clear();
            this.inclineRecords.clear();
            this.inclineStatus.setText("");
            this.centerStatus.setText("");
            if (this.centerRecords.size() >= 10 && this.inclineRecords.size() >= 40) {
                this.finishButton.setEnabled(true);
            } else {
                this.finishButton.setEnabled(false);
            }
        }
    }

    /**
     * Binds all views and registers this fragment as the click listener of the four buttons;
     * finish starts disabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cbjz_cpjjz, container, false);
        centerButton = (Button) rootView.findViewById(R.id.btn_tl);
        if (centerButton != null) {
            centerButton.setOnClickListener(this);
        }

        inclineButton = (Button) rootView.findViewById(R.id.btn_tr);
        if (inclineButton != null) {
            inclineButton.setOnClickListener(this);
        }

        finishButton = (Button) rootView.findViewById(R.id.btn_l);
        if (finishButton != null) {
            finishButton.setOnClickListener(this);
        }

        Button declinationButton = (Button) rootView.findViewById(R.id.btn_c);
        if (declinationButton != null) {
            declinationButton.setOnClickListener(this);
        }

        finishButton.setEnabled(false);
        centerProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_c);
        inclineProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_i);
        // The maxima match the sample targets of 10 center and 40 tilted records used in onPose.
        centerProgress.setMax(10);
        inclineProgress.setMax(40);
        iconView = (ImageView) rootView.findViewById(R.id.iv);
        // Opens on the vertical image, the same one set when a center run starts.
        iconView.setImageResource(R.drawable.bmp_s321_vertical);

        centerStatus = (TextView) rootView.findViewById(R.id.tv_c);
        inclineStatus = (TextView) rootView.findViewById(R.id.tv_i);

        stateText = (TextView) rootView.findViewById(R.id.tv_state);
        rmsText = (TextView) rootView.findViewById(R.id.tv_rms);
        tiltText = (TextView) rootView.findViewById(R.id.tv_tilt);
        latitudeText = (TextView) rootView.findViewById(R.id.tv_prj1);
        utcText = (TextView) rootView.findViewById(R.id.tv_utc);
        return rootView;
    }

    /**
     * Static; it reads the fragment's two bias fields and uses its activity for the send screen or
     * the toast. Parameters A and B and the translation must all be present in the singleton,
     * otherwise a toast asks for the magnetic step first.
     */
    static void saveCalibration(InclineCalibrationFragment fragment) {
        GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
        ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
        Incline_MagneticCorrectParameter paramA = MagneticInclineCalibration.getInstance().getCorrectParamA();
        Incline_MagneticCorrectParameter paramB = MagneticInclineCalibration.getInstance().getCorrectParamB();
        Incline_MagneticTranslationParameter translation = MagneticInclineCalibration.getInstance().getTranslationParameter();
        if (paramA != null && paramB != null && translation != null) {
            // Locale.ENGLISH keeps '.' as the decimal separator whatever the device language,
            // since the numbers are concatenated into one device command.
            Locale locale = Locale.ENGLISH;
            // Each parameter set gives eight '@'-terminated fields, five with 12 decimals then
            // three with 6. Adding three translation fields and two biases makes 21 fields in this
            // fixed order.
            String paramAText = StringFormat.formatWithLocale(locale, "%.12f@%.12f@%.12f@%.12f@%.12f@%.6f@%.6f@%.6f@",
                    new Object[]{paramA.geta(), paramA.getb(), paramA.getc(), paramA.getd(), paramA.gete(), paramA.getx0(), paramA.gety0(), paramA.getz0()});
            String paramBText = StringFormat.formatWithLocale(locale, "%.12f@%.12f@%.12f@%.12f@%.12f@%.6f@%.6f@%.6f@",
                    new Object[]{paramB.geta(), paramB.getb(), paramB.getc(), paramB.getd(), paramB.gete(), paramB.getx0(), paramB.gety0(), paramB.getz0()});
            String translationText = StringFormat.formatWithLocale(locale, "%.6f@%.6f@%.6f@", translation.getX(), translation.getY(), translation.getZ());
            String biasText = StringFormat.formatWithLocale(locale, "%.6f@%.6f@", fragment.magneticBiasA, fragment.magneticBiasB);
            String command = StringFormat.formatWithLocale(locale, "%s%s%s%s", paramAText, paramBText, translationText, biasText);
            // The command text is wrapped for the configured device model and connection type into
            // a list of commands.
            ArrayList<app.command.Command> request = DeviceHandler.getInstance().buildLabelRequest(deviceType, connectionType, command, true);

            // The command list is handed to CommandSendManager first, and only then is the send
            // activity launched for the fragment's activity.
            CommandSendManager.getInstance().setCommandList(request);
            GPSCommandSendActivity.launchAfterGeoidWait(fragment.getActivity());
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.Please_calibrate_magneticstep_first), Toast.LENGTH_SHORT).show();
        }
    }
}
