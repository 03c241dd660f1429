/*
 * Writes a DXF with one TEXT and one POINT into a new project's input folder and loads it into a
 * DrawingLayer. It then runs the layer's importer with a command aimed at the project database,
 * the point layer and the session. The test expects exactly one new survey point, coded with the
 * POINT's layer and scaled as the settings give.
 */
package app.dxf.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dxf.enums.ScaleUnit;
import app.project.MainController;
import cad.model.CadDocument;

/** The DXF import's rule for the project's points (DrawingLayer.Importer, as the DXF import screens run it). */
@RunWith(RobolectricTestRunner.class)
public class DrawingImportPointsTest {

    /** A POINT becomes a numbered point coded by its layer, scaled as the drawing's entities (feet x 2); a TEXT does not. */
    @Test
    public void pointsAreScaledAsTheDrawingAndTextsAreNoPoints() throws Exception {
        ProgramStart.createProject("DxfPoints");
        File dxf = new File(ProjectManager.getInstance().getInputPath(), "pts.dxf");
        assertTrue(dxf.getParentFile().isDirectory() || dxf.getParentFile().mkdirs());
        // NOTES holds the TEXT at (1, 1, 0); SCREWS holds the POINT at (10, 20, 3).
        Files.write(dxf.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nTEXT\n8\nNOTES\n1\nT1\n10\n1.0\n20\n1.0\n30\n0.0\n"
                + "0\nPOINT\n8\nSCREWS\n10\n10.0\n20\n20.0\n30\n3.0\n0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));
        DrawingLayer drawing = new DrawingLayer();
        assertTrue(drawing.load(dxf.getPath(), null));
        CadDocument session = MainController.getInstance().getSession();
        LayerData.Command cmd = new LayerData.Command();
        cmd.database = MainController.getInstance().getDatabase();
        cmd.pointLayer = PointLayer.getInstance();
        cmd.document = session;
        cmd.layerId = "1";
        cmd.parent = session.getRootLookup().getFirst();
        cmd.opUuid = "op-1";
        cmd.settings = new ScaleUnit();
        cmd.settings.setUnitIndex(0);
        // Unit index 0 with multiplier 2 is expected to scale by 0.3048 m per foot times 2, that
        // is 0.6096, so 10 becomes 6.096.
        cmd.settings.setMultiplier(2.0);
        // Counting before the import lets the check below prove that exactly one point was added
        // and the TEXT added none.
        int before = PointLayer.getInstance().snapshot().size();
        drawing.getImporter().importFrom(cmd);

        assertEquals(before + 1, PointLayer.getInstance().snapshot().size());
        SurveyPoint point = PointLayer.getInstance().getLastPoint();
        // The layer name becomes the point's comment.
        assertEquals("SCREWS", point.getComment());
        assertEquals(10 * 0.6096, point.getCoordEasting(), 1e-9);
        assertEquals(20 * 0.6096, point.getCoordNorthing(), 1e-9);
        assertEquals(3 * 0.6096, point.getCoordElevation(), 1e-9);
    }
}
