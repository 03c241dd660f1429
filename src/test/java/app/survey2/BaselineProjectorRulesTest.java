package app.survey2;

import static org.junit.Assert.assertEquals;

import com.bratania.project.ProjectLists;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The machine-guidance setup's A-B baseline: accepted only when both points are known and
 * apart; then it is projected into a local 1SR system on A, which must not fail.
 */
@RunWith(RobolectricTestRunner.class)
public class BaselineProjectorRulesTest {

    private static int project(double latA, double lonA, double latB, double lonB) {
        ProjectLists points = new ProjectLists();
        points.projectList.latitude = latA;
        points.projectList.longitude = lonA;
        points.libraryList.latitude = latB;
        points.libraryList.longitude = lonB;
        return new BaselineProjector(points).projectBaseline();
    }

    @Test
    public void coincidentOrMissingPointsAreRefusedAndAPairApartIsProjected() {
        ProgramStart.createProject("Baseline");
        assertEquals(1, project(45.0, 9.0, 45.0002, 9.0));
        // closer than 0.01" in both latitude and longitude: the same point
        assertEquals(3, project(45.0, 9.0, 45.0 + 1e-6, 9.0 + 1e-6));
        assertEquals(3, project(Double.NaN, 9.0, 45.0002, 9.0));
        // apart in latitude only is still a baseline
        assertEquals(1, project(45.0, 9.0, 45.0 + 1e-5, 9.0));
    }
}
