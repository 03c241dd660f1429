package com.bratania.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectCreateActivity_v4;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.shadows.ShadowAlertDialog;

/** Maps jobs 1, 2, 3, 5, 6 and 12 from the main menu, on a project made with the new-project form. */
@RunWith(RobolectricTestRunner.class)
public class CoordSystemJobsTest {

    /** The main menu with a new project open. */
    public static MainNavigationActivityCube mainWithProject() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Projects");
        root.mkdirs();
        ProjectCreateActivity_v4 form = ProgramStart.start(new Intent(main, ProjectCreateActivity_v4.class)
                .putExtra("RootPath", root.getPath()));
        ((EditText) form.findViewById(R.id.ed_PrjName)).setText("Maps");
        form.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        return main;
    }

    /** Clicks the item of the given type on a main-menu tab; returns the screen it starts. */
    public static Intent openItem(MainNavigationActivityCube main, int tab, MenuItemType item) {
        main.findViewById(tab).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        menu.ActionItemAdapter adapter = (menu.ActionItemAdapter) grid.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++)
            if (adapter.getItemType(p) == item)
                grid.performItemClick(adapter.getView(p, null, grid), p, p);
        return ProgramStart.next(main);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Returns a finished screen's result to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        ProgramStart.idle();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ProgramStart.idle();
    }

    @Test
    public void editedProjectionIsAppliedToTheProject() {
        MainNavigationActivityCube main = mainWithProject();
        Intent edit = openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM);
        assertNotNull(edit);
        EditCoordinateSystemActivity screen = ProgramStart.start(edit);
        screen.findViewById(R.id.ll_projection).performClick();
        ProjectParameterActivity projection = ProgramStart.start(ProgramStart.next(screen));
        type(projection, R.id.et_ProjectParameter_CentralMeridian, "15.30000");
        type(projection, R.id.et_ProjectParameter_Ty, "2520000");
        projection.findViewById(R.id.btn_l).performClick();
        returnResult(screen, projection);
        type(screen, R.id.edittext_SystemParaName, "Job1");
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.waitFor(screen::isFinishing, 10_000);

        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        assertEquals("Job1", csm.getCoordinateSystemName());
        assertEquals(15.5, csm.getProjectParameter().getDCentralMeridian(), 1e-9);
        assertEquals(2520000.0, csm.getProjectParameter().getDTy(), 1e-6);
    }

    /** Types a filter into a catalogue list and selects its first row. */
    static void pickFirst(CoordModelActivity list, String filter) {
        ListView rows = list.findViewById(R.id.listViewData);
        ProgramStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 20_000);
        type(list, R.id.edit_key, filter);
        ProgramStart.idle();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    }

    @Test
    public void standardSystemIsCopiedToTheUserListAndActivated() {
        MainNavigationActivityCube main = mainWithProject();
        CoordModelActivity user = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS));
        user.findViewById(R.id.btn_selstd).performClick();
        CoordModelActivity std = ProgramStart.start(ProgramStart.next(user));
        pickFirst(std, "33N");
        std.findViewById(R.id.button_select).performClick();
        returnResult(user, std);

        pickFirst(user, "33N");
        user.findViewById(R.id.btn_select).performClick();
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.waitFor(user::isFinishing, 20_000);
        assertEquals(15.0, CoordinateSystemManager.getInstance().getProjectParameter().getDCentralMeridian(), 1e-9);
    }

    @Test
    public void conversionToolShowsTheGridCoordinatesOfATypedPosition() {
        MainNavigationActivityCube main = mainWithProject();
        Activity tool = ProgramStart.start(openItem(main, R.id.tools, MenuItemType.MENU_TYPE_TOOLS_COORD_CONVERSION));
        ((RadioButton) tool.findViewById(R.id.radio_BLHtoxyh)).setChecked(true);
        ((RadioButton) tool.findViewById(R.id.radio_deg)).setChecked(true);
        type(tool, R.id.editText_B, "45.5");
        type(tool, R.id.editText_L, "11.05");
        type(tool, R.id.editText_H, "100");
        tool.findViewById(R.id.button_jisuan).performClick();
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // the new project's system: transverse Mercator on WGS84 with its own meridian, scale and false origin
        com.geo.coordconvert.CoordinateSystem_ProjectParameter p = CoordinateSystemManager.getInstance().getProjectParameter();
        CRSFactory f = new CRSFactory();
        ProjCoordinate grid = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"),
                f.createFromParameters("grid", String.format(Locale.ROOT, "+proj=tmerc +lon_0=%f +k=%f +x_0=%f +y_0=%f +datum=WGS84",
                        p.getDCentralMeridian(), p.getDTK(), p.getDTy(), p.getDTx())))
                .transform(new ProjCoordinate(11.05, 45.5), grid);
        assertTrue(shown, shown.contains(String.format(Locale.ROOT, "%.3f", grid.y)));
        assertTrue(shown, shown.contains(String.format(Locale.ROOT, "%.3f", grid.x)));
    }

    @Test
    public void chosenGeoidFileIsSetOnTheProjectSystem() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ll_geoidmodel).performClick();
        GeoidFileActivity geoid = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) geoid.findViewById(R.id.mTogBtn)).setChecked(true);
        geoid.findViewById(R.id.btn_Open).performClick();
        Intent browse = ProgramStart.next(geoid);
        File grid = new File(browse.getStringExtra("RootPath"), "local.asc");
        grid.getParentFile().mkdirs();
        java.nio.file.Files.write(grid.toPath(), "45 46 11 12 1 1\n40 41\n42 43\n".getBytes());
        shadowOf(geoid).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", grid.getPath()));
        geoid.findViewById(R.id.btn_l).performClick();
        returnResult(screen, geoid);

        com.geo.coordconvert.CoordinateSystem_GeoidPar par = CoordinateSystemManager.getInstance().getGeoidParameter();
        assertTrue(par.getBUse());
        assertEquals(grid.getPath(), par.getSzGeoidFile());
    }

    @Test
    public void referenceFrameEpochIsSetOnTheProjectSystem() {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ITRF_parm).performClick();
        ITRFParameterActivity itrf = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) itrf.findViewById(R.id.mTogBtn_UseITRF)).setChecked(true);
        type(itrf, R.id.editText_ItrfEph, "2010.5");
        itrf.findViewById(R.id.btn_l).performClick();
        returnResult(screen, itrf);

        com.geo.coordconvert.CoordinateSystem_ITRFParameter par = CoordinateSystemManager.getInstance().getItrfParameter();
        assertTrue(par.getBUse());
        assertEquals(2010.5, par.getDSrcEph(), 1e-9);
    }

    @Test
    public void systemSavedToAFileReadsBack() {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        type(screen, R.id.edittext_SystemParaName, "Job2");
        screen.onTemplateSelected(1, 0, null); // Save › local disk in the save dialog
        EncryptParameterSaveActivity save = ProgramStart.start(ProgramStart.next(screen));
        type(save, R.id.editText_FileName, "job2");
        save.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle(); // lets ButterKnife take clicks again (its debounce flag is static)
        File saved = new File(((android.widget.TextView) save.findViewById(R.id.textView_FilePath)).getText().toString(), "job2.SP");

        com.bratania.cube.CoordinateSystemManager read = new com.bratania.cube.CoordinateSystemManager();
        assertEquals(1, read.loadFile(saved.getPath()));
        assertEquals("Job2", read.buildCoordinateSystem().getParameterName());
        assertEquals(CoordinateSystemManager.getInstance().getProjectParameter().getDCentralMeridian(),
                read.buildCoordinateSystem().getParameters().getProjectPar().getDCentralMeridian(), 1e-12);
    }
}
