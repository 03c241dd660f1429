package app.pelvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.geo.coordconvert.CoordinateSystem_ProjectParameter;

import coordsystem.type.ProjectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NAD27 (NADCON) table's rules: header and lines become a zone of the catalogue and its projection. */
@RunWith(RobolectricTestRunner.class)
public class Nad27TableTest {

    @Test
    public void lambertZoneGetsItsKeyCodeAndParallels() {
        ProjectionLoader.LoadContext table = new ProjectionLoader.LoadContext(null, RuntimeEnvironment.getApplication(), null);
        assertTrue(ProjectionLoader.loadProjections(table));
        CoordSystemSettings zone = null;
        for (CoordSystemSettings p : table.projections)
            if (p.key.equals("@usa:nad27:nadcon:0405:california_v:nad27"))
                zone = p;
        assertNotNull(zone);
        assertEquals("NAD27-NADCON/0405 (California_V/FIPS0405 - NGS grid)", zone.code);
        // northlat and southlat are the standard parallels, a western meridian is kept east of Greenwich
        CoordinateSystem_ProjectParameter par = zone.toCoordSystem().getProjectPar2();
        assertEquals(ProjectionType.hrsUSANAD27NADCON_LC.getCode(), par.getNType());
        assertEquals(35.466666666667, par.getDParallel1(), 1e-12);
        assertEquals(34.033333333333, par.getDParallel2(), 1e-12);
        assertEquals(33.5, par.getDReferenceLatitude(), 1e-12);
        assertEquals(242.0, par.getDCentralMeridian(), 1e-12);
        assertEquals(609601.2192024384, par.getDTy(), 1e-6);
    }
}
