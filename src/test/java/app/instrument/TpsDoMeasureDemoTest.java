package app.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.refs.GlobalObjRefsMgr;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationSettings;
import measure.MeasureFormat;

/**
 * The TPS measure dialog (shared by the point survey, the station on a point, the free station and
 * the gridded scan) on the built-in demo total station
 * (connection DEMO, model BrataniaR80 = TpsDemoIo): the dialog is opened as
 * TPSDoMeasureActivity.launch opens it (its MeasureParams under "TPSDoMeasureActivityParams",
 * then the intent), shows the measured values of the StationSettings copy it receives, and in
 * demo mode offers manual entry of the values.
 */
@RunWith(RobolectricTestRunner.class)
public class TpsDoMeasureDemoTest {

    private static final String PARAMS_KEY = "TPSDoMeasureActivityParams";

    @After
    public void clearParams() {
        GlobalObjRefsMgr.requireInstance().removeEntry(PARAMS_KEY);
    }

    @Test
    public void demoStationMeasureIsShownAndManualEntryOffered() {
        // the program's start initialises the global stores and configurations
        ProgramStart.toMainMenu();

        // the demo connection the TPS connect screen makes (DEMO works only with the R80 model)
        BluetoothController controller = BluetoothController.getInstance();
        controller.switchMode(InstrumentModel.BrataniaR80, ConnectionType.DEMO);
        assertSame(ConnectionType.DEMO, controller.getCurrentMode());

        // a measurement of the station: the dialog shows the copy of the station settings it is given
        double angle = 1.25; // rad
        TPSDoMeasureActivity.MeasureParams params = new TPSDoMeasureActivity.MeasureParams();
        params.title = "Backsight";
        params.instructions = "Aim at the backsight point";
        params.result = StationSettings.getInstance().copy();
        params.result.putDouble("dbl.ha", angle);
        params.result.putDouble("dbl.va", 1.5);

        // as launch(): params in the global store, then the intent
        GlobalObjRefsMgr.requireInstance().put(PARAMS_KEY, params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TPSDoMeasureActivity.class);
        TPSDoMeasureActivity activity =
                Robolectric.buildActivity(TPSDoMeasureActivity.class, intent).setup().get();

        assertEquals("Backsight", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Aim at the backsight point",
                ((TextView) activity.findViewById(R.id.instructionstext)).getText().toString());
        String expected = MeasureFormat.formatAngle(angle, "**invalid**")
                .replace("**invalid**", activity.getString(R.string.tsnovalue));
        assertEquals(expected, ((TextView) activity.findViewById(R.id.tps_tv_havalue)).getText().toString());
        // each value is shown under its own key: VA is not the HA put last
        assertEquals(MeasureFormat.formatAngle(1.5, ""),
                ((TextView) activity.findViewById(R.id.tps_tv_vavalue)).getText().toString());

        // demo mode: the manual-entry box is offered; ticking it swaps the value labels for edit fields
        CheckBox manual = activity.findViewById(R.id.cb_entervaluesmanually);
        assertEquals(View.VISIBLE, manual.getVisibility());
        manual.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tps_edit_havalue).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tps_tv_havalue).getVisibility());
    }
}
