/*
 * Writes a minimal DXF file, opens the layers setting screen through the menu helper, presses Add,
 * answers the file browser it starts with the file's path, and then checks the layer manager. The
 * DXF holds one LINE on layer FENCE from (100, 200) to (110, 205), so its extents run from X 100
 * to 110 and from Y 200 to 205.
 */
package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;
import com.bratania.setting.SettingLayersConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;
import geometry.BoundingBox;

/**
 * Background DXF layers, from Setting › Layers (menu ord 73): Add, pick a DXF file:
 * the drawing is read as a new layer with the file's extents, and its editor opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLayerJobTest {

    @Test
    public void addedDxfBecomesALayerWithItsExtents() throws Exception {
        ProgramStart.createProject("Layers");
        File dxf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fence.dxf");
        try (FileWriter w = new FileWriter(dxf)) {
            w.write("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nFENCE\n10\n100\n20\n200\n11\n110\n21\n205\n0\nENDSEC\n0\nEOF\n");
        }
        SettingLayersConfigActivity screen = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(
                ProgramStart.main, R.id.config, com.bratania.cube.MenuItemType.MENU_TYPE_SETTING_LAYERS));
        // Counted before Add so the check below holds whatever layers the new project already has.
        int before = LayerConfigManager.getInstance().getLayerCount();

        screen.findViewById(R.id.btn_Add).performClick();
        // The browse intent must be taken off the started-activity queue before the result is fed
        // back, so the entry read at the end is what the result started.
        Intent browse = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", dxf.getPath()));
        // Runs the work the result posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(before + 1, LayerConfigManager.getInstance().getLayerCount());
        DrawingLayer layer = LayerConfigManager.getInstance().findMapLayer(dxf.getPath());
        assertNotNull(layer);
        BoundingBox box = new BoundingBox();
        assertTrue(layer.getExtents(box));
        assertEquals(100.0, box.getMinX(), 1e-9);
        assertEquals(205.0, box.getMaxY(), 1e-9);
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }
}
