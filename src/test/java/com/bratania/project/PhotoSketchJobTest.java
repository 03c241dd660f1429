package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bratania.cube.v5.R;
import com.bratania.photoandsketch.SketchActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 23: photo and sketch for a point, from the collected point's edit screen (Data view > Edit). */
@RunWith(RobolectricTestRunner.class)
public class PhotoSketchJobTest {

    @Test
    public void sketchDrawnForAPointIsSavedInThePhotosFolder() throws Exception {
        Activity edit = CollectedPointEditJobTest.openEditor("JobSketch", "S1");
        edit.findViewById(R.id.l_photoandsketch).performClick();
        Intent sketchIntent = ProgramStart.nextTo(edit, SketchActivity.class);
        Activity sketch = ProgramStart.start(sketchIntent);
        sketch.findViewById(R.id.btn_AddArrow).performClick();
        sketch.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue(sketch.isFinishing());

        File photos = new File(ProjectManager.getInstance().getPhotosPath());
        String saved = new String(Files.readAllBytes(new File(photos, "S1.sketch").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<photoandsketch") && saved.contains("S1"));
        assertTrue(new File(photos, "S1.jpg").length() > 0);
    }
}
