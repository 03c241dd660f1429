package com.bratania.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * COGO job (maps job 29), azimuth and distance: the screen the COGO menu (ToolsSurveyCalculateActivity,
 * item 91) starts, two typed points, Calculate. Runs once the start path compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class CogoAzimuthJobTest {

    private static void type(ToolsAzimuthAngleActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void twoPointsGiveDistanceHeightDifferenceAndSlope() {
        ToolsAzimuthAngleActivity screen = Robolectric.buildActivity(ToolsAzimuthAngleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolsAzimuthAngleActivity.class)).setup().get();
        type(screen, R.id.editText_N1, "100");
        type(screen, R.id.editText_E1, "200");
        type(screen, R.id.editText_Z1, "10");
        type(screen, R.id.editText_N2, "103");
        type(screen, R.id.editText_E2, "204");
        type(screen, R.id.editText_Z2, "12");

        screen.findViewById(R.id.button_jisuan).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // plane distance 5, height difference 2, slope 2/5 = 40 %, 3-D distance sqrt(29)
        assertTrue(message, message.contains("5.000"));
        assertTrue(message, message.contains("2.000"));
        assertTrue(message, message.contains("40.00"));
        assertTrue(message, message.contains("5.385"));
    }
}
