package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectImportRasterImageActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Georeference a raster image (maps job 24), Project › Import raster: a PNG of the project folder
 * picked and OK: the image gets its own image database and the georeference screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoRefImageJobTest {

    @Test
    public void importedImageOpensTheGeoreferenceScreen() throws Exception {
        File project = ProgramStart.createProject("GeoRef");
        File png = new File(project.isDirectory() ? project : project.getParentFile(), "plan.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ProjectImportRasterImageActivity screen = ProgramStart.start(new Intent(ProgramStart.main, ProjectImportRasterImageActivity.class));
        screen.findViewById(R.id.btn_Open).performClick();
        Intent browse = ProgramStart.next(screen);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", png.getPath()));
        ShadowToast.reset();
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null, 10_000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Intent georef = ProgramStart.nextTo(screen, ActivityGeoRefImage.class);

        assertTrue(new File(png.getPath() + ".db").isFile());
        assertEquals(ActivityGeoRefImage.class.getName(), georef.getComponent().getClassName());
        ActivityGeoRefImage geoRef = ProgramStart.start(georef);
        assertTrue(geoRef.imageRef != null);
    }
}
