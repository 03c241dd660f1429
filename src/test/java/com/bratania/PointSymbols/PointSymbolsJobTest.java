/*
 * Drives the DXF symbols library chooser through Robolectric. The first test adds a library
 * through the edit screen, with a DXF file fed back as the file browser's result, then checks the
 * manager's count, the lookup by name and the files written under the symbols directory. The
 * second test creates three libraries, deletes one that is not active and presses OK. Child
 * screens are not launched by Robolectric, so each test takes the started intent from the shadow,
 * builds the screen itself and hands its result back with receiveResult.
 */
package com.bratania.PointSymbols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bratania.survey.ProgramStart;
import com.bratania.cube.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/**
 * Point-symbol libraries, from Setting › DXF symbols library (menu ord 78): Add, name
 * the new library, add a DXF symbol, OK: the library is kept and saved under the symbols folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PointSymbolsJobTest {

    @Test
    public void addedLibraryIsNamedAndSaved() throws Exception {
        ProgramStart.createProject("Symbols");
        ActivityPointSymbolsLibraryChoose choose = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(
                ProgramStart.main, R.id.config, com.bratania.cube.MenuItemType.MENU_TYPE_SETTING_DXF_SYMBOLS_LIBRARY));
        // Baseline count, so the later check holds however many libraries the new project already
        // has.
        int before = SymbolListManager.getInstance().getListCount();

        choose.findViewById(R.id.btn_Add).performClick();
        ShadowLooper.idleMainLooper();
        // The edit screen is built from the chooser's own started intent, so it gets whatever
        // extras the Add button put on it.
        Intent editIntent = shadowOf(choose).getNextStartedActivity();
        ActivityPointSymbolsLibraryEdit edit = Robolectric.buildActivity(ActivityPointSymbolsLibraryEdit.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.editText_ListName)).setText("Fences");
        // a one-line DXF symbol, picked with the file browser
        File dxf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "post.dxf");
        try (FileWriter w = new FileWriter(dxf)) {
            // DXF group-code and value pairs: one LINE on layer 0 from (0,0), codes 10 and 20, to
            // (1,1), codes 11 and 21.
            w.write("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n0\n20\n0\n11\n1\n21\n1\n0\nENDSEC\n0\nEOF\n");
        }
        edit.findViewById(R.id.btn_Add).performClick();
        Intent browse = shadowOf(edit).getNextStartedActivity();
        // Fakes the file browser returning the DXF path under the RootPath extra.
        shadowOf(edit).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", dxf.getPath()));
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.btn_OK).performClick();
        ShadowLooper.idleMainLooper();
        // The edit screen's result code and intent are passed back by hand; only through this does
        // the new library reach the chooser.
        shadowOf(choose).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();

        SymbolListManager libraries = SymbolListManager.getInstance();
        assertEquals(before + 1, libraries.getListCount());
        assertTrue(libraries.indexOfList("Fences") >= 0);
        // The DXF is copied into a folder named after the library, and a non-empty .cfg of the
        // same name is written beside it.
        assertTrue(new File(SymbolListManager.getSymbolsDirectory(), "Fences/post.dxf").isFile());
        assertTrue(new File(SymbolListManager.getSymbolsDirectory(), "Fences/Fences.cfg").length() > 0);
    }

    /** Deleting a library that is not the active one, then OK: no other library takes the deleted one's place. */
    @Test
    public void okAfterDeleteActivatesNoShiftedLibrary() {
        ProgramStart.createProject("SymbolsDel");
        SymbolListManager libraries = SymbolListManager.getInstance();
        // New libraries land after the existing ones: Walls at first, Trees at first + 1, Poles at
        // first + 2.
        int first = libraries.getListCount();
        for (String name : new String[]{"Walls", "Trees", "Poles"})
            assertTrue(libraries.createList().rename(name));
        libraries.selectList(first + 1); // Trees is the active library
        ActivityPointSymbolsLibraryChoose choose = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(
                ProgramStart.main, R.id.config, com.bratania.cube.MenuItemType.MENU_TYPE_SETTING_DXF_SYMBOLS_LIBRARY));

        android.widget.ListView rows = choose.findViewById(R.id.listViewData);
        // Selects the row by position, so Walls is the target of Delete.
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first); // Walls
        choose.findViewById(R.id.btn_Delete).performClick();
        ShadowLooper.idleMainLooper();
        // Delete only acts after the confirmation dialog's positive button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, libraries.indexOfList("Walls"));

        choose.findViewById(R.id.btn_OK).performClick();
        ShadowLooper.idleMainLooper();
        // With Walls gone, Trees moves to first and Poles to first + 1, the index Trees held
        // before; an active index of -1 shows that OK activated neither of them.
        assertEquals(-1, libraries.getCurrentIndex()); // not Poles, now at Trees' old place
    }
}
