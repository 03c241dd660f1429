/*
 * Holds the shared steps of the GIS job tests. newProject creates a project, answers the GIS
 * repository pick queued after it with Cancel, and waits for the launch queue to stop.
 * writeManholes writes a two-point shapefile with its dbf into the project's Input folder.
 * firstEditText finds a screen's first text box. REPOSITORY holds a repository file with one point
 * feature set. Tests derive other repositories from REPOSITORY by replacing Roads, generic and
 * </AutoIncrement>, so those texts must stay in it.
 */
package com.bratania.project;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.shpfileio.DbfFieldType;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.survey.ProgramStart;

import java.io.File;

/** Shared steps of the GIS job tests: a new project, a test shapefile, a repository file. */
final class GisJobSetup {

    private GisJobSetup() {
    }

    /** Two points (1000/2000, 1001/2001) with a MATERIAL text field, written through the shapefile library into Input/. */
    static String writeManholes() {
        File input = new File(ProjectManager.getInstance().getInputPath());
        assertTrue(input.isDirectory() || input.mkdirs());
        String base = new File(input, "manholes").getPath();
        // One handle writes the .shp as points and another the .dbf with a single MATERIAL text
        // field; dbf row i belongs to shape i.
        ShapefileHandle shp = new ShapefileHandle(1);
        ShapefileHandle dbf = new ShapefileHandle(0);
        shp.create(base + ".shp", com.bratania.shpfileio.ShapeType.POINT);
        assertTrue(dbf.createDbf(base + ".dbf"));
        dbf.addField("MATERIAL", DbfFieldType.String.getCode(), 12, 0);
        for (int i = 0; i < 2; i++) {
            // Each point gets a fresh one-vertex handle at (1000 + i, 2000 + i), and its row holds
            // Iron0 or Iron1.
            ShapefileHandle vertex = new ShapefileHandle(2);
            vertex.setShapeTypeAndAllocVertices(com.bratania.shpfileio.ShapeType.POINT, 1);
            vertex.setVertexX(0, 1000.0 + i);
            vertex.setVertexY(0, 2000.0 + i);
            shp.writeObject(-1, shp.createSimpleObj(vertex));
            dbf.writeStringAttribute(i, 0, "Iron" + i);
        }
        shp.close();
        dbf.closeDbf();

        // The base path has no extension, for example Input/manholes, so callers add .shp or .dbf
        // themselves.
        return base;
    }

    /** Creates a project; the GIS pick the program queues after it is left with Cancel, as a user may. */
    static File newProject(String name) {
        File folder = ProgramStart.createProject(name);
        // Cancelling the queued pick lets the launch queue finish; the wait fails the test if the
        // queue still runs after 5 s.
        Intent pick = ProgramStart.nextTo(ProgramStart.main, SelectGISFeatureSetRepositoryActivity.class);
        shadowOf(ProgramStart.main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(ProgramStart.waitFor(() -> !LaunchQueue.getInstance().isRunning(), 5_000));
        return folder;
    }

    /**
     * Searches depth-first with a parent before its children, and returns null when the tree holds
     * no EditText.
     */
    static EditText firstEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    static final String REPOSITORY = "<?xml version='1.0' encoding='UTF-8'?>\n<Bratania><Info>"
            + "<Magic>{0777DAF3-0E72-4844-9224-713F587EB485}</Magic><Version>1.0.0</Version></Info>"
            + "<RepoInfo><Name>Roads</Name><IsPredefined>0</IsPredefined></RepoInfo>"
            + "<FeatureSet><Index>0</Index><Name>Manholes</Name><CompatibleGeometry>point</CompatibleGeometry><Features>"
            + "<Feature><Name>Material</Name><Prompt>Material</Prompt><DataType>text</DataType><DataInterpretation>generic</DataInterpretation>"
            + "<DefaultValue></DefaultValue><Width>20</Width><Decimals>0</Decimals><Visible>1</Visible><Mandatory>0</Mandatory>"
            + "<Editable>1</Editable><AllowCustomValue>0</AllowCustomValue><AutoIncrement>no</AutoIncrement></Feature>"
            + "</Features></FeatureSet></Bratania>";
}
