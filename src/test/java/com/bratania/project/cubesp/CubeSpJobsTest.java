package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.PointSymbols.SymbolList;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.cubesp.drg.CubeSP_DRG_MainSurveyActivity;
import com.bratania.project.cubesp.drg.StakePointSaver;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.WorkMode;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.project.MainController;

/**
 * The CubeSP flavour's jobs (dredge survey, boot start; the roof-trolley wizard is CubeSpSfsWizardJobTest). The
 * flavour flags are hard-coded off in this build: each runs from a running program, the screen started with the
 * intent the first commit's code builds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpJobsTest {

    static final String DXF_LINE = "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWALLS\n10\n0.0\n20\n0.0\n30\n0.0\n"
            + "11\n10.0\n21\n5.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n";

    /** The manifest registers the receiver for BOOT_COMPLETED, with its permission. */
    @Test
    public void bootCompletedReachesTheReceiverWhichStartsNoScreenInThisFlavour() throws Exception {
        ProgramStart.toMainMenu();
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0).size());
        assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.RECEIVE_BOOT_COMPLETED));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ProgramStart.idle();
        // License.isExpired() is false here: neither code branch starts the splash screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The dredge survey (CubeSP menu ordinal 53's intent) on the demo receiver. A position is
     * stored by the screen's StakePointSaver (the CAN trolley's poll calls it in the CubeSP build), two
     * listed; Start closes the newest position's run ("<start>_<end>", stored) and shows Stop; Stop shows Start again.
     */
    @Test
    public void dredgeSurveyListsThePositionAndStartStampsItsRun() throws Exception {
        ProgramStart.createProject("dredge1");
        // A symbol library made as its editor makes one: symbol 0 draws the dredge, symbol 2 marks the positions.
        File outline = new File(ProjectManager.getInstance().getInputPath(), "dredge.dxf");
        assertTrue(outline.getParentFile().isDirectory() || outline.getParentFile().mkdirs());
        Files.write(outline.toPath(), DXF_LINE.getBytes(StandardCharsets.US_ASCII));
        SymbolListManager symbols = SymbolListManager.getInstance();
        SymbolList library = symbols.createList();
        assertTrue(library.rename("Dredge"));
        for (int i = 0; i < 3; i++)
            library.createSymbol(outline);
        symbols.selectList(symbols.getListCount() - 1);
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        CubeSP_DRG_MainSurveyActivity survey = ProgramStart.start(new Intent(ProgramStart.main, CubeSP_DRG_MainSurveyActivity.class)
                .putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_CUBESP_TELTANEX.getCode()));
        new StakePointSaver(survey, false).storeTeltanexPoint();
        // Positions are named by the second they are stored in.
        Thread.sleep(1100);
        new StakePointSaver(survey, false).storeTeltanexPoint();
        survey.refreshPointList();
        ListView positions = survey.findViewById(R.id.listview);
        assertEquals(2, positions.getAdapter().getCount());
        String first = PointLayer.getInstance().getPointList().getPoint(0).getPointName();
        String second = PointLayer.getInstance().getPointList().getPoint(1).getPointName();
        String newest = first.compareTo(second) > 0 ? first : second;
        assertTrue(first + " " + second, first.matches("\\d{14}") && second.matches("\\d{14}") && !first.equals(second));

        survey.findViewById(R.id.btnStartDRG).performClick();
        ProgramStart.idle();
        assertEquals(android.view.View.VISIBLE, survey.findViewById(R.id.btnStopDRG).getVisibility());
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("select NAME from Point order by NAME", null)) {
            assertTrue(c.moveToFirst() && c.moveToNext());
            assertTrue(c.getString(0), c.getString(0).matches(newest + "_\\d{14}"));
        }
        survey.findViewById(R.id.btnStopDRG).performClick();
        ProgramStart.idle();
        assertEquals(android.view.View.VISIBLE, survey.findViewById(R.id.btnStartDRG).getVisibility());
        assertEquals(android.view.View.GONE, survey.findViewById(R.id.btnStopDRG).getVisibility());
    }

}
