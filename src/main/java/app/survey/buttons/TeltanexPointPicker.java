/*
 * Turns a total station toward a stake target. On click, work modes with ordinal 3 or 11 use the
 * teltanex manager's target point; mode 1, or a missing target, opens the point library, whose
 * result comes back through onPointPicked. startMeasureToTarget computes the horizontal direction,
 * zenith angle and horizontal distance from the station to the target and sends a TPS command. It
 * does this only for device type ordinal 3 with a driver present. Work modes other than 1, 3 and
 * 11 do nothing.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.activity.License;
import device.SurveyDeviceManager;
import app.files.GeoMath;
import app.files.Point3D;
import app.lockon.task.TpsCommands;
import app.store.StationSettings;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;

import java.lang.ref.WeakReference;

/**
 * Turns the instrument toward a stake point. The target comes from the teltanex manager or is
 * picked by the user, and the angles and distance are then sent as a TPS command.
 */
public class TeltanexPointPicker implements View.OnClickListener {
    private WeakReference<GeoBaseActivity> activityRef;

    public TeltanexPointPicker(GeoBaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void startMeasureToTarget(Point3D pPtM) {
        GeoBaseActivity activity = activityRef.get();
        if (activity == null) return;
        try {
            SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
            activity.getResources();
            if (deviceType.ordinal() == 3 && SurveyDeviceManager.getInstance().getDriver() != null) {
                Point3D pPtInst = StationSettings.getInstance().getStation(null);

                double instHeightMtr   = StationSettings.getInstance().getDouble("dbl.instrheight", 0.d);

                // Example of the wrap below: bearing 0.1 with azimuth correction 0.3 gives -0.2,
                // which becomes 2π − 0.2 ≈ 6.083. A single add or subtract keeps the angle in [0,
                // 2π] only when the corrected value lies within one turn of that range.
                final double hStkPtAz = GeoMath.bearing(pPtInst, pPtM);
                final double hStkPtAzCorr = hStkPtAz - StationSettings.getInstance().getDouble("dbl.stn.azmcorr", 0.d);

                double hhzGoto = hStkPtAzCorr;
                if (hhzGoto < 0.) {
                    hhzGoto += Math.PI * 2.;
                }

                if (hhzGoto > (Math.PI * 2.)) {
                    hhzGoto -= Math.PI * 2.;
                }

                // Despite its name, this is the horizontal 2D distance. It serves both as the base
                // of the zenith angle and as the command range.
                double requiredSlopeDistance = pPtInst.distanceTo2D(pPtM);

                // A target directly above or below the station gives zero distance, and no command
                // is sent.
                if (requiredSlopeDistance != 0.d) {
                    // Teltanex height offset (mm), rod height, instrument height
                    // dH = hTarget - hInstrument
                    // zenith = PI/2 - arctan(dH/requiredSlopeDistance)
                    final double offsetMtr   = StationSettings.getInstance().getDouble("dbl.psm.hgtofs", 0.d) / 1000.0;
                    final double rodHeight   = StationSettings.getInstance().getDouble("dbl.tgthgt", 0.d);
                    final double hInstHgt = pPtInst.zCoord + instHeightMtr;
                    // Example: station z 100, instrument height 1.5, target z 102, rod 2, offset 0
                    // gives dh = 2.5. With a distance of 50, the zenith is π/2 − atan2(2.5, 50) ≈
                    // 1.5208 rad, slightly above the horizon.
                    double dh = pPtM.zCoord + rodHeight + offsetMtr - hInstHgt;

                    double vvzGoto = Math.PI / 2.d - Math.atan2(dh, requiredSlopeDistance);
                    if (vvzGoto < 0.) {
                        vvzGoto += Math.PI * 2.;
                    }

                    // Start the measuring
                    TpsCommands.CommandContext ctx = new TpsCommands.CommandContext();
                    ctx.activity = activity;
                    ctx.offsetH = hhzGoto;
                    ctx.offsetV = vvzGoto;
                    ctx.range = requiredSlopeDistance;

                    // Command type 4 (rotate, then prism search and fine adjustment) for a prism target, otherwise 2 (rotate only).
                    if (StationSettings.getInstance().getTargetType().isPrism()) {
                        ctx.type = 4;
                    } else {
                        ctx.type = 2;
                    }

                    // Any exception from the station settings, geometry or command is only
                    // printed, so the instrument simply does not move.
                    TpsCommands.runCommand(ctx);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing extras default to NaN, so isFinite3D rejects a result lacking any coordinate. This
     * path calls startMeasureToTarget directly, without the station check done in onClick.
     */
    public void onPointPicked(Intent data) {
        Point3D pPtM = new Point3D();
        pPtM.xCoord = data.getDoubleExtra("dbl_point_east", Double.NaN);
        pPtM.yCoord = data.getDoubleExtra("dbl_point_north", Double.NaN);
        pPtM.zCoord = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);

        if (pPtM.isFinite3D()) {
            startMeasureToTarget(pPtM);
        }
    }

    @Override
    public void onClick(View v) {
        GeoBaseActivity activity = activityRef.get();
        if (activity == null) return;

        Point3D pPtM = null;

        WorkMode mode = WorkModeManager.getInstance().getActiveMode();
        int modeOrdinal = mode.ordinal();
        if (modeOrdinal == 1 || modeOrdinal == 3 || modeOrdinal == 11) {
            StakeNodeWrapper ptWrapper = null;
            int targetModeOrdinal = mode.ordinal();
            // Mode 1 never consults the teltanex manager and always opens the picker; modes 3 and
            // 11 open it only when no target point is set.
            if (targetModeOrdinal == 3 || targetModeOrdinal == 11) {
                ptWrapper = TeltanexManager.getInstance().getTargetPoint();
            }

            if (ptWrapper != null) {
                pPtM = new Point3D(ptWrapper.getEast(), ptWrapper.getNorth(), ptWrapper.getHeight());
            } else {
                // Let the user pick the target point; the callback starts the measurement.
                Intent intent = new Intent();
                intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
                intent.setClass(activity, Old_PointLibraryActivity.class);
                // Request code 65532. An OK result with null data is ignored, so the picker can
                // close without any measurement.
                activity.startTrackedActivity(intent, 65532, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        if (data != null) {
                            TeltanexPointPicker.this.onPointPicked(data);
                        }
                    }
                });
            }
        }

        // pPtM stays null when the picker was opened, so this block runs only for a teltanex
        // manager target.
        if (pPtM != null && pPtM.isFinite3D()) {
            boolean permitted = true;
            // The station must be defined only from license version 5 on; older versions send the
            // command without this check.
            if (License.isVersionAtLeast(5)) {
                if (!MainSurveyActivity.isStationDefined()) {
                    permitted = false;
                }
            }

            if (permitted) {
                startMeasureToTarget(pPtM);
            } else {
                activity.showToastResource(R.string.err_ts_noactivestation, Toast.LENGTH_SHORT, false);
            }
        }
    }

}
