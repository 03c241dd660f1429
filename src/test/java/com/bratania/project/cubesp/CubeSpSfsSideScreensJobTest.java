package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_HelpOnLine;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ProjectPreview;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ProjectSettings;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ScrewActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_StatusHardware;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.survey2.ServiceSettings;
import gnss.receiver.ReceiverBase;
import paths.PathKey;
import paths.PathManager;

/**
 * The SFS wizard's side screens, each opened from the running wizard (login done, no project made
 * by the wizard) by its menu item or top bar panel, or by the intent its caller builds.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsSideScreensJobTest {

    /** Help from the wizard's menu lists the chapters of Input/Manuals/sfs_manual.xml; a chapter opens its PDF. */
    @Test
    public void helpOnLineListsTheManualChaptersAndOpensOne() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        File manuals = new File(ProjectManager.getInstance().getInputPath(), "Manuals");
        assertTrue(new File(manuals, "en").mkdirs());
        Files.write(new File(manuals, "sfs_manual.xml").toPath(), ("<manual><chapter title=\"Trolley setup\" contentFile=\"setup.pdf\"/>"
                + "<chapter title=\"Screwing\" contentFile=\"screw.pdf\"/></manual>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(manuals, "en/screw.pdf").toPath(), "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        CubeSP_SFS_HelpOnLine help = ProgramStart.start(menu(sfs, R.id.menuItem_helponline, CubeSP_SFS_HelpOnLine.class));
        // before the screw step the menu offers no project settings
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuItem_prjsettings));

        ExpandableListView chapters = help.findViewById(R.id.expListView);
        assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
        TextView second = chapters.getExpandableListAdapter().getGroupView(1, false, null, chapters).findViewById(R.id.heading);
        assertEquals("Screwing", second.getText().toString());
        chapters.expandGroup(1);
        chapters.performItemClick(null, 2, 0); // the child row of the second chapter
        Intent pdf = ProgramStart.next(help);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getData().getPath(), pdf.getData().getPath().endsWith("/Manuals/en/screw.pdf"));
    }

    /** The top bar's GNSS panel opens the hardware status: the demo receiver's fix and battery, no CAN link. */
    @Test
    public void hardwareStatusShowsTheDemoReceiversFixAndBattery() {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        sfs.findViewById(R.id.sfs_fix_gps).performClick();
        CubeSP_SFS_StatusHardware status = ProgramStart.start(ProgramStart.nextTo(sfs, CubeSP_SFS_StatusHardware.class));
        assertEquals("Connected to GPS and signal strong", ((TextView) status.findViewById(R.id.tv_stshw_gps)).getText().toString());
        assertEquals("BATTERY 80%", ((TextView) status.findViewById(R.id.tv_stshw_battery)).getText().toString());
        assertEquals("CANBus Not Connected", ((TextView) status.findViewById(R.id.tv_stshw_can)).getText().toString());
    }

    /**
     * Project settings (the intent the wizard's menu sends) show the open project, in the wizard's temporary
     * local system (scale 1); Close saves the zoom picked in the CubeSP service settings (registered as
     * AppFolderSetup's flavour branch does).
     */
    @Test
    public void projectSettingsShowTheProjectAndSaveTheZoom() {
        ProgramStart.createProject("site1");
        PathManager.getInstance().registerFile(PathKey.File_CubeSP_ServiceSettingsConfig, PathKey.Folder_Config, "CubeSP_ServiceSettings.cfg");
        CubeSP_SFS_MainActivity sfs = ProgramStart.start(new Intent(ProgramStart.main, CubeSP_SFS_MainActivity.class));
        CubeSP_SFS_ProjectSettings settings = ProgramStart.start(new Intent(sfs, CubeSP_SFS_ProjectSettings.class));
        assertEquals("site1", ((TextView) settings.findViewById(R.id.tvsfs_prjsettings_name)).getText().toString());
        assertEquals("1.00000000", ((TextView) settings.findViewById(R.id.tvsfs_prjsettings_scalefactor)).getText().toString());
        settings.findViewById(R.id.uifive).performClick();
        settings.findViewById(R.id.button_cancel).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(5.0, ServiceSettings.createTemporary().getDouble("minzoomonstakeout", 0), 0);
    }

    /**
     * Open project: the browser shows the first project with its picture (export_dxf.png); the selected row's
     * icon opens the preview, whose title names the project and its counts; Continue opens the project (the
     * preview's result handled as the wizard's Confirm).
     */
    @Test
    public void projectPreviewShowsTheChosenProject() throws Exception {
        File project = ProgramStart.createProject("site1");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(project, "export_dxf.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CubeSP_SFS_MainActivity sfs = ProgramStart.start(new Intent(ProgramStart.main, CubeSP_SFS_MainActivity.class));
        sfs.findViewById(R.id.button_confirm).performClick();
        CubeSpSfsWizardJobTest.pickAction(sfs, 1);
        ListView projects = sfs.findViewById(R.id.listViewPrjs);
        assertTrue(ProgramStart.waitFor(() -> projects.getAdapter() != null, 30_000));
        assertEquals(40, ((ImageView) sfs.findViewById(R.id.tv_currprj_thumb)).getDrawable().getIntrinsicWidth());
        projects.getAdapter().getView(0, null, projects).findViewById(R.id.tv_prj_thumb).performClick();
        Intent sent = ProgramStart.nextTo(sfs, CubeSP_SFS_ProjectPreview.class);
        CubeSP_SFS_ProjectPreview preview = ProgramStart.start(sent);
        assertEquals("Project preview:\n[site1] - 0/0", ((TextView) preview.findViewById(R.id.tv_preview_title)).getText().toString());
        preview.findViewById(R.id.button_confirm).performClick();
        shadowOf(sfs).receiveResult(sent, shadowOf(preview).getResultCode(), null);
        // a project with no drawing goes on to the screw screen
        assertTrue(ProgramStart.waitFor(() -> ProgramStart.nextTo(sfs, CubeSP_SFS_ScrewActivity.class) != null, 30_000));
        assertEquals("site1", ProjectManager.getInstance().getName());
    }

    /** Open project: a search text typed above the browser's grid, Search: the grid keeps only the matching project, whose cell opens it. */
    @Test
    public void projectSearchKeepsTheMatchingProjects() throws Exception {
        File project = ProgramStart.createProject("site1");
        File other = new File(project.getParentFile(), "other2");
        assertTrue(other.mkdirs());
        assertTrue(new File(other, "other2.gsw").createNewFile());
        CubeSP_SFS_MainActivity sfs = ProgramStart.start(new Intent(ProgramStart.main, CubeSP_SFS_MainActivity.class));
        sfs.findViewById(R.id.button_confirm).performClick();
        CubeSpSfsWizardJobTest.pickAction(sfs, 1);
        GridView grid = sfs.findViewById(R.id.grid);
        assertTrue(ProgramStart.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 30_000));
        ((EditText_new) sfs.findViewById(R.id.editText_select)).setText("SITE");
        sfs.findViewById(R.id.btn_search).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("site1", ((CoordSystemInfo) grid.getAdapter().getItem(0)).datum);
        // the cell picked and Continue: the project named under it opens
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ProgramStart.idle();
        sfs.findViewById(R.id.button_confirm).performClick();
        assertTrue(ProgramStart.waitFor(() -> ProgramStart.nextTo(sfs, CubeSP_SFS_ScrewActivity.class) != null, 30_000));
        assertEquals("site1", ProjectManager.getInstance().getName());
    }

    /** The battery line: two packs (the higher one sets the colour), outside power as it is, an unreadable level. */
    @Test
    public void hardwareStatusBatteryRules() {
        ProgramStart.toMainMenu();
        String[][] cases = {{"BAT", "15|90", "BAT1 15%, BAT2 90% ", "" + Color.GREEN}, {"BAT", "50", "BAT 50%", "" + Color.YELLOW},
                {"External", "", "External", "" + Color.GREEN}, {"BAT", "x", "N/A", "" + Color.RED}};
        for (String[] c : cases) {
            ReceiverBase.ensureInstance().deviceInfo.powerSource = c[0];
            ReceiverBase.ensureInstance().deviceInfo.powerLevel = c[1];
            TextView battery = Robolectric.setupActivity(CubeSP_SFS_StatusHardware.class).findViewById(R.id.tv_stshw_battery);
            assertEquals(c[2], battery.getText().toString());
            assertEquals(Integer.parseInt(c[3]), battery.getCurrentTextColor());
        }
    }

    /** Opens the wizard's hamburger menu (the top bar's menu button), picks the item: the intent sent for the screen. */
    static Intent menu(CubeSP_SFS_MainActivity sfs, int item, Class<? extends android.app.Activity> screen) {
        sfs.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return ProgramStart.nextTo(sfs, screen);
    }
}
