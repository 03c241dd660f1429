/*
 * Asks the registry held by the main controller's geo manager for a projection of each listed
 * type. It then checks that the projection's getMethod reports that same type, so no type is
 * served by another type's projection.
 */
package geodesy2;

import static org.junit.Assert.assertEquals;

import app.project.MainController;
import com.bratania.stxrefsys.ProjectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reference-system registry builds, for each projection type, a projection of that type. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionRegistryTest {

    @Test
    public void eachTypeBuildsItsOwnProjection() {
        ProjectionRegistry registry = MainController.getGeoManager().getSourceCache();
        ProjectionType[] types = {ProjectionType.rs_proj_TM, ProjectionType.rs_proj_TM_SO, ProjectionType.rs_proj_UTM,
                ProjectionType.rs_proj_CS, ProjectionType.rs_proj_GK, ProjectionType.rs_proj_HOM, ProjectionType.rs_proj_LCC2SP,
                ProjectionType.rs_proj_StereoA, ProjectionType.rs_proj_Stereo, ProjectionType.rs_proj_Stereo_EPSG9809,
                ProjectionType.rs_proj_RoussilheStereographic, ProjectionType.rs_proj_EOVVITEL2009, ProjectionType.rs_proj_WM,
                ProjectionType.rs_proj_EOVVITEL2014, ProjectionType.rs_proj_1SR};
        // Fifteen types are checked. A null from getProjectionFor would end the test with a
        // NullPointerException rather than an assertion message.
        for (ProjectionType type : types)
            assertEquals(type, registry.getProjectionFor(type).getMethod());
    }
}
