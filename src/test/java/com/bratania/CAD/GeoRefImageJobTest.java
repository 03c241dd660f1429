package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectImportRasterImageActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.files.Point2D;
import cad.model.SnapType;
import geometry.BoundingBox;

/**
 * Georeference a raster image, Project › Import raster: a PNG of the project folder
 * picked and OK: the image gets its own image database and the georeference screen opens on it;
 * four image points paired with typed ground points, Compute, the residuals accepted: the fitted
 * affine map is written as the image's world file.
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

        // the screen starts with point snaps on: off, so each pick is the cursor on the image
        DrawPanelViewCAD view = (DrawPanelViewCAD) geoRef.findViewById(R.id.view3d);
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        BoundingBox box = geoRef.imageRef.getBounds();
        // the fifth pick repeats the first image point: refused, the four pairs stay
        double[][] at = {{0.2, 0.2}, {0.8, 0.2}, {0.8, 0.7}, {0.3, 0.9}, {0.2, 0.2}};
        for (double[] f : at) {
            // draw point, the cursor on the image, accept: the pairing keypad opens
            geoRef.findViewById(R.id.btn_acq_point).performClick();
            ProgramStart.idle();
            view.setCursorWorld(box.getMinY() + f[1] * (box.getMaxY() - box.getMinY()), box.getMinX() + f[0] * (box.getMaxX() - box.getMinX()));
            view.commitPoint(view.getCurrentPosition());
            ProgramStart.idle();
            // ground E = 1000 + 2 x, N = 5000 + 3 y of the image point (image y points down)
            Point2D p = geoRef.selectedImage.getPoint();
            GeoRefPointPanel keypad = geoRef.geoRefTask;
            type(keypad, R.id.editTextField1Number, 1000 + 2 * p.xCoord);
            type(keypad, R.id.editTextField2Number, 5000 - 3 * p.yCoord);
            keypad.getView2().findViewById(R.id.buttonOK).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(4, geoRef.residuals.size());
        assertEquals(geoRef.getString(R.string.msg_geo_ref_point_screen_duplicate), ShadowToast.getTextOfLatestToast());

        geoRef.findViewById(R.id.btn_compute).performClick();
        Intent residualsIntent = ProgramStart.nextTo(geoRef, ActivityGeoRefResiduals.class);
        ActivityGeoRefResiduals residuals = ProgramStart.start(residualsIntent);
        residuals.findViewById(R.id.btn_OK).performClick();
        ProgramStart.idle();
        shadowOf(geoRef).receiveResult(residualsIntent, shadowOf(residuals).getResultCode(), null);
        ProgramStart.idle();

        // world file: x scale, two rotation terms, y scale, then the offsets
        List<String> world = Files.readAllLines(new File(png.getPath().replace(".png", ".pgw")).toPath());
        double[] expected = {2, 0, 0, 3, 1000, 5000};
        for (int i = 0; i < 6; i++)
            assertEquals(expected[i], Double.parseDouble(world.get(i)), 0.01);
    }

    /** Selects the keypad field and types the value on its keys. */
    private static void type(GeoRefPointPanel keypad, int field, double value) {
        View root = keypad.getView2();
        root.findViewById(field).performClick();
        for (char c : String.format(Locale.US, "%.3f", value).toCharArray())
            root.findViewById(c == '.' ? R.id.buttonDot : DIGITS[c - '0']).performClick();
    }

    private static final int[] DIGITS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
}
