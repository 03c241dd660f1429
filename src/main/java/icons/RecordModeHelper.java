package icons;

import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;

import unnamed.AntennaCodes;

/**
 * Labels shown under the record-mode and sensor-mode icons of the status panels.
 */
public final class RecordModeHelper {

    private RecordModeHelper() {
    }

    /** The label of a point record mode (the same names as the survey screen's mode button). */
    public static int recordModeLabel(PointRecordMode mode) {
        switch (mode) {
            case POINT_RECORD_MODE_CONTROL:
                return R.string.string_control_point;
            case POINT_RECORD_MODE_QUICK:
                return R.string.string_quick_point;
            case POINT_RECORD_MODE_CONTINUUM:
                return R.string.string_auto_point;
            case POINT_RECORD_MODE_HOUSE_CORNER:
                return R.string.string_house_corner_point;
            case POINT_RECORD_MODE_STOP_AND_GO:
                return R.string.string_stop_and_go_point;
            case POINT_RECORD_MODE_PTFROM3TILTEDREADINGS:
                return R.string.string_tilt_point;
            default:
                return R.string.string_topo_point;
        }
    }

    /** The label of a sensor mode (1 e-bubble, 2 tilt correction, as the sensor-mode popup); -1 for none. */
    public static int sensorModeLabel(int sensorMode) {
        switch (AntennaCodes.toSensorKind(sensorMode)) {
            case 1:
                return R.string.radiobutton_e_bubble;
            case 2:
                return R.string.radiobutton_tilt_correction;
            default:
                return -1;
        }
    }
}
