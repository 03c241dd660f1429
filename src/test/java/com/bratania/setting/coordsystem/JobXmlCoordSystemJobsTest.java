/*
 * Drives the coordinate-system settings screens under Robolectric with a JobXML file and then
 * checks the singleton CoordinateSystemManager. Each test uses the shared helpers of
 * CoordSystemJobsTest to build a main activity with a project and open a settings menu item. It
 * then feeds the file in by some route and reads the manager only after the main looper has been
 * idled or waited on. The manager comes from getInstance, so every test reads and changes the same
 * process-wide state.
 */
package com.bratania.setting.coordsystem;

import static com.bratania.setting.coordsystem.CoordSystemJobsTest.jobXmlFile;
import static com.bratania.setting.coordsystem.CoordSystemJobsTest.loadFromFile;
import static com.bratania.setting.coordsystem.CoordSystemJobsTest.mainWithProject;
import static com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem;
import static com.bratania.setting.coordsystem.CoordSystemJobsTest.pickFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A JobXML file's coordinate system: recalled and imported into the project's system, and stored in the user list
 * with its seven parameters (a class of their own: the user list they fill stays with the JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class JobXmlCoordSystemJobsTest {

    /**
     * Loads through the screen's file button. The expected numbers are those carried by the
     * jobXmlFile fixture.
     */
    @Test
    public void jobXmlFileIsRecalledIntoTheProjectSystem() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        loadFromFile(screen, R.id.btn_fromfile, jobXmlFile());

        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        // The tolerances are far tighter than the digits given, so each value must arrive exactly
        // as written in the file.
        assertEquals(9.0, csm.getProjectParameter().getDCentralMeridian(), 1e-9);
        assertEquals(1500000.0, csm.getProjectParameter().getDTy(), 1e-6);
        assertEquals(0.9996, csm.getProjectParameter().getDTK(), 1e-12);
        assertEquals(6377397.155, csm.getEllipsoidParameter().getDa(), 1e-6);
        assertEquals(-582.0, csm.getTransformation().getDX(), 1e-9);
        assertEquals(-414.0, csm.getTransformation().getDZ(), 1e-9);
    }

    @Test
    public void jobXmlFileIsImportedIntoTheProjectSystem() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        // The recall route goes through a separate picker activity rather than the file button
        // used in the test above.
        screen.onTemplateSelected(2, 0, null); // Recall › local disk in the recall dialog
        // ProgramStart.next returns the intent the screen started. Answering it with RESULT_OK and
        // a RootPath extra plays the part of the picker handing back the chosen file.
        shadowOf(screen).receiveResult(ProgramStart.next(screen), Activity.RESULT_OK, new Intent().putExtra("RootPath", jobXmlFile().getPath()));
        // Lets the load posted by the result finish before the manager is read.
        ProgramStart.idle();
        assertEquals(9.0, CoordinateSystemManager.getInstance().getProjectParameter().getDCentralMeridian(), 1e-9);
        // The scale is asserted to 1e-12, so a unit conversion or rounding on import would fail
        // here.
        assertEquals(8.3e-6, CoordinateSystemManager.getInstance().getTransformation().getScale(), 1e-12);
    }

    @Test
    public void userSystemWithSevenParametersIsActivatedWithThem() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        CoordModelActivity user = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS));
        // The user list screen loads the same fixture. The entry is then chosen by its name
        // "Cantiere".
        loadFromFile(user, R.id.btn_fromfile, jobXmlFile()); // stored in the user list, read back from it
        pickFirst(user, "Cantiere");
        user.findViewById(R.id.btn_select).performClick();
        ProgramStart.idle();
        // Activation waits on a confirmation dialog. Without the positive click the activity never
        // finishes and waitFor runs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls isFinishing, with a limit of 20_000, because activation ends asynchronously.
        ProgramStart.waitFor(user::isFinishing, 20_000);
        assertTrue(CoordinateSystemManager.getInstance().getTransformation().getUse());
        // -105 is the Y shift of the seven parameters in the file, so this shows the user entry's
        // parameters were carried over, not only its projection.
        assertEquals(-105.0, CoordinateSystemManager.getInstance().getTransformation().getDY(), 1e-9);
    }
}
