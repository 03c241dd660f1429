/*
 * Runs the repository pick that follows a new project. Add asks for a name, and the
 * Streets.gfs.xml file it creates is confirmed by a toast. Edit with a description, confirmed in a
 * dialog, writes that description into the file. OK returns the pick's result to the main screen,
 * and the test then checks that the project's GSS file and active repository name Streets. Each
 * child screen's result is handed back by hand with receiveResult, in the order the screens were
 * opened.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bratania.cube.v5.R;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class GisRepositoryJobTest {
    /** The repository pick queued after a new project; Add names a repository, Edit describes it, OK makes it active. */
    @Test
    public void newRepositoryIsSavedAndBecomesTheProjectsActiveOne() throws Exception {
        File folder = ProgramStart.createProject("GisRepo");
        Intent queued = ProgramStart.nextTo(ProgramStart.main, SelectGISFeatureSetRepositoryActivity.class);
        Activity pick = ProgramStart.start(queued);
        pick.findViewById(R.id.btn_add).performClick();
        Intent ask = ProgramStart.next(pick);
        Activity query = ProgramStart.start(ask);
        ((EditText) query.findViewById(R.id.editText)).setText("Streets");
        query.findViewById(R.id.button_ok).performClick();
        // The name query's result code and intent are passed to the pick screen as the answer to
        // the intent that started the query.
        shadowOf(pick).receiveResult(ask, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        File gfs = new File(ProjectManager.getInstance().getGisPath(), "Streets.gfs.xml");
        String created = pick.getString(R.string.gisrepo_created);
        // The created toast marks the end of saving; only then is the .gfs.xml file checked for
        // content, waiting up to 60 s.
        assertTrue(ProgramStart.waitFor(() -> ShadowToast.showedToast(created), 60_000));
        assertTrue(gfs.length() > 0);
        pick.findViewById(R.id.btn_edit).performClick();
        Activity edit = ProgramStart.start(ProgramStart.next(pick));
        ((EditText) edit.findViewById(R.id.et_descr)).setText("Street lights");
        edit.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        assertTrue(edit.isFinishing());
        assertTrue(new String(Files.readAllBytes(gfs.toPath()), StandardCharsets.UTF_8).contains("Street lights"));
        pick.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue(pick.isFinishing());
        // The pick's result goes back to the main screen for the queued intent; once the launch
        // queue stops, the project's GSS file and active repository are checked for Streets.
        shadowOf(ProgramStart.main).receiveResult(queued, shadowOf(pick).getResultCode(), null);
        assertTrue(ProgramStart.waitFor(() -> !LaunchQueue.getInstance().isRunning(), 5_000));

        String gss = new String(Files.readAllBytes(new File(folder, "GisRepo.GSS").toPath()), StandardCharsets.UTF_8);
        assertTrue(gss, gss.contains("Streets"));
        assertEquals("Streets", ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename);
    }
}
