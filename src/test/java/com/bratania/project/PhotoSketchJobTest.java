/*
 * Each test opens a collected point's editor through CollectedPointEditJobTest.openEditor, presses
 * its photo-and-sketch entry, and starts the sketch screen from the intent that entry queued. It
 * then checks what OK saves in the project's Photos folder, in files named after the point. The
 * cases cover a camera picture, an arrow kept across a turn to landscape, the tool greyed on a
 * turned screen, and point info in feet. Tests that need the rotation build the screen with an
 * ActivityController instead of ProgramStart.start.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.photoandsketch.SketchActivity;
import com.bratania.survey.ProgramStart;

import angle.LengthUnit;
import app.settings.UnitsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Photo and sketch for a point, from the collected point's edit screen (Data view > Edit). */
@RunWith(RobolectricTestRunner.class)
public class PhotoSketchJobTest {

    @Test
    public void sketchDrawnForAPointIsSavedInThePhotosFolder() throws Exception {
        Activity edit = CollectedPointEditJobTest.openEditor("JobSketch", "S1");
        edit.findViewById(R.id.l_photoandsketch).performClick();
        Intent sketchIntent = ProgramStart.nextTo(edit, SketchActivity.class);
        Activity sketch = ProgramStart.start(sketchIntent);
        // Take Photo: the camera app (a host that is not here) writes its picture where it was asked to, then answers OK.
        shadowOf(sketch.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sketch.findViewById(R.id.btn_TakePhoto).performClick();
        Intent camera = ProgramStart.next(sketch);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen prepares exactly one file named with the cubea- prefix in the external cache
        // as the camera's target, and a 64 by 48 JPEG is written there as the camera's picture.
        File[] shot = sketch.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("cubea-"));
        assertEquals(1, shot.length);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot[0]);
        // OK comes with no data, so the screen must take the picture from the file it prepared
        // rather than from the result intent.
        shadowOf(sketch).receiveResult(camera, Activity.RESULT_OK, null);
        ProgramStart.idle();
        sketch.findViewById(R.id.btn_AddArrow).performClick();
        sketch.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue(sketch.isFinishing());

        File photos = new File(ProjectManager.getInstance().getPhotosPath());
        // OK saves three files named after the point: S1.sketch with the drawing's XML, the
        // composed S1.jpg and the original o_S1.jpg.
        String saved = new String(Files.readAllBytes(new File(photos, "S1.sketch").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<photoandsketch") && saved.contains("S1"));
        assertTrue(new File(photos, "S1.jpg").length() > 0);
        // The camera's picture is kept as the original beside the composed one.
        assertTrue(new File(photos, "o_S1.jpg").length() > 0);
    }

    @Test
    public void sketchKeepsItsDrawingWhenThePhoneIsTurned() throws Exception {
        Activity edit = CollectedPointEditJobTest.openEditor("JobSketchTurn", "S2");
        edit.findViewById(R.id.l_photoandsketch).performClick();
        Intent sketchIntent = ProgramStart.nextTo(edit, SketchActivity.class);
        // The screen is built through an ActivityController rather than ProgramStart.start so the
        // test can send it a configuration change.
        ActivityController<SketchActivity> controller = Robolectric.buildActivity(SketchActivity.class, sketchIntent).setup();
        ProgramStart.idle();
        controller.get().findViewById(R.id.btn_AddArrow).performClick();
        // The phone is turned to landscape: the screen is made anew with the same drawing.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        ProgramStart.idle();
        // The turn makes a new activity, so the screen is fetched again from the controller; the
        // earlier reference belongs to the one replaced.
        Activity sketch = controller.get();
        sketch.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue(sketch.isFinishing());

        File photos = new File(ProjectManager.getInstance().getPhotosPath());
        String saved = new String(Files.readAllBytes(new File(photos, "S2.sketch").toPath()), StandardCharsets.UTF_8);
        // An arrow element in the saved file shows that the arrow added before the turn outlived
        // it.
        assertTrue(saved, saved.contains("<arrow"));
    }

    @Test
    public void turnedSketchGreysTheToolThenChosen() throws Exception {
        Activity edit = CollectedPointEditJobTest.openEditor("JobSketchTool", "S4");
        edit.findViewById(R.id.l_photoandsketch).performClick();
        // The orientation is changed before any tool is chosen, and Rotate is then pressed on the
        // recreated screen.
        ActivityController<SketchActivity> controller = Robolectric.buildActivity(SketchActivity.class, ProgramStart.nextTo(edit, SketchActivity.class)).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        ProgramStart.idle();
        // Rotate is chosen on the turned screen: its button is the one greyed.
        View rotate = controller.get().findViewById(R.id.btn_RotateItem);
        rotate.performClick();
        // The chosen tool's background must be a ColorDrawable of opaque grey 0xffcccccc, or the
        // cast or the equality fails.
        assertEquals(0xffcccccc, ((ColorDrawable) rotate.getBackground()).getColor());
    }

    @Test
    public void pointInfoGivesTheHeightInFeetLikeEastAndNorth() throws Exception {
        ProjectJobsTest.createProject("JobSketchFeet");
        // Feet are set before the point and the sketch exist, so the point info below is written
        // in feet.
        UnitsConfig.getInstance().setLength(LengthUnit.IntFoot);
        Activity edit = CollectedPointEditJobTest.openEditor("S5");
        edit.findViewById(R.id.l_photoandsketch).performClick();
        Activity sketch = ProgramStart.start(ProgramStart.nextTo(edit, SketchActivity.class));
        // Point info with every field ticked.
        sketch.findViewById(R.id.btn_AddPtInfo).performClick();
        // The point-info chooser opened by the button is answered with OK and an intent carrying
        // no extras.
        shadowOf(sketch).receiveResult(ProgramStart.next(sketch), Activity.RESULT_OK, new Intent());
        sketch.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        // The point's height is 100 m from openEditor; 100 / 0.3048 gives 328.08399 ft, which
        // appears to three decimals as H: 328.084.
        File photos = new File(ProjectManager.getInstance().getPhotosPath());
        String saved = new String(Files.readAllBytes(new File(photos, "S5.sketch").toPath()), StandardCharsets.UTF_8);
        // 100 m is 328.084 ft
        assertTrue(saved, saved.contains("H: 328.084"));
    }
}
