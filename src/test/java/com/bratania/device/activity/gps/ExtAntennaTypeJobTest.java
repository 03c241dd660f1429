/*
 * Drives the external antenna screen under Robolectric. It picks the custom antenna slot by its
 * stored name, types a brand, a model and two offsets in millimetres, and presses OK. It then
 * checks three things: the selection held by ExtAntennaManager, the offsets converted to metres,
 * and the text written to ExtAntennaDB.cfg under the project's config path.
 */
package com.bratania.device.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratania.device.DeviceTestLink;
import org.robolectric.RobolectricTestRunner;

import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.cube.config.PointList;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.OperatorStore;
import com.bratania.project.ProjectManager;

/**
 * On the external antenna screen (main menu, device) the user fills the first custom
 * antenna slot; OK selects it for the receiver, with the offsets typed in millimetres kept in
 * metres, and writes the antenna database.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtAntennaTypeJobTest {

    /**
     * Puts text straight into an EditText by view id, which skips any keyboard input.
     */
    private static void type(ExtAtennaTypeActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void customAntennaIsSelectedWithItsOffsetsAndSaved() throws Exception {
        ExtAtennaTypeActivity screen = DeviceTestLink.open(ExtAtennaTypeActivity.class);
        // The slot is looked up by its stored name rather than by a fixed index, so the test still
        // works if the antenna list order changes.
        int slot = PointList.getInstance().indexOfName("{00984B35-36F1-4126-84B2-A4A2BC44B540}");
        ((Spinner) screen.findViewById(R.id.spnExtAntennaType)).setSelection(slot);
        // Spinner selection callbacks are posted to the main looper, so the looper is run here to
        // apply the chosen slot before the fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.edBrand, "Acme");
        type(screen, R.id.edModel, "X1");
        // The offsets are typed in millimetres; 65.5 mm is expected to be stored as 65.5 / 1000 =
        // 0.0655 m, and 70 mm as 0.070 m.
        type(screen, R.id.edL1Ofs, "65.5");
        type(screen, R.id.edL2Ofs, "70");
        screen.findViewById(R.id.button_ok).performClick();

        // A screen that is finishing shows that OK accepted the input and closed the screen.
        assertTrue(screen.isFinishing());
        OperatorStore.Antenna selected = ExtAntennaManager.getInstance().getAntennaEntry();
        assertEquals("Acme X1", selected.brand + " " + selected.model);
        // The 1e-6 tolerance allows for rounding in the millimetre-to-metre conversion of values
        // that are stored as doubles.
        assertEquals(0.0655, selected.ofsL1FromShmp, 1e-6);
        assertEquals(0.070, selected.ofsL2FromShmp, 1e-6);
        // The database is read back from disk, so the check covers the saved file and not only the
        // in-memory selection.
        String db = new String(Files.readAllBytes(Paths.get(ProjectManager.getInstance().getConfigPath()
                + "ExtAntennaDB.cfg")), StandardCharsets.UTF_8);
        // The whole file text is the failure message, so a failing run shows what was actually
        // written.
        assertTrue(db, db.contains("<BRAND>Acme</BRAND>") && db.contains("<OFS_L1FROMSHMP>0.0655</OFS_L1FROMSHMP>"));
    }
}
