package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_HelpOnLine;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The SFS help's manual index (read once per JVM, so in its own class). */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsManualIndexRuleTest {

    /**
     * An index with a chapter lacking its file is refused whole: help (the intent the wizard's menu sends)
     * lists its nine placeholder paragraphs, each opening the field preparation checklist.
     */
    @Test
    public void helpWithABrokenManualIndexFallsBackToThePlaceholders() throws Exception {
        Activity main = ProgramStart.toMainMenu();
        File manuals = new File(ProjectManager.getInstance().getInputPath(), "Manuals");
        assertTrue(manuals.mkdirs());
        Files.write(new File(manuals, "sfs_manual.xml").toPath(), "<manual><chapter title=\"Screwing\"/></manual>".getBytes());
        CubeSP_SFS_HelpOnLine help = ProgramStart.start(new Intent(main, CubeSP_SFS_HelpOnLine.class));
        ExpandableListView chapters = help.findViewById(R.id.expListView);
        assertEquals(9, chapters.getExpandableListAdapter().getGroupCount());
        chapters.expandGroup(0);
        chapters.performItemClick(null, 1, 0);
        assertTrue(ProgramStart.next(help).getData().getPath().endsWith("/Manuals/en/InitFieldPreparation.pdf"));
    }
}
