package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The typed key store every measurement and station setting lives in: the key's prefix picks the
 * value's type, and a copy (a measurement handed to a screen) keeps every type.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void copyKeepsEachValueUnderItsType() {
        StationSettings settings = new StationSettings(false);
        assertTrue(settings.putInt("int.avgmscount", 5));
        assertTrue(settings.putLong("lng.stnptid", 7L));
        assertTrue(settings.putString("bln.lsrptron", "1"));
        assertTrue(settings.putDouble("dbl.ha", 1.25));
        assertTrue(settings.putString("str.stnname", "ST1"));

        StationSettings copy = settings.copy();
        assertEquals(5, copy.getInt("int.avgmscount", -1));
        assertEquals(7L, copy.getLong("lng.stnptid", -1L));
        assertTrue(copy.getBoolean("bln.lsrptron", false));
        assertEquals(1.25, copy.getDouble("dbl.ha", Double.NaN), 0.0);
        assertEquals("ST1", copy.getString("str.stnname", ""));
    }

    @Test
    public void keyWithoutATypePrefixOrTextThatIsNoNumberIsRefused() {
        StationSettings settings = new StationSettings(false);
        assertFalse(settings.putDouble("ha", 1.0));
        assertFalse(settings.putDouble("dbl.", 1.0));
        // an integer key refuses a fraction, and keeps no value
        assertFalse(settings.putDouble("int.count", 2.5));
        assertEquals(-1, settings.getInt("int.count", -1));
    }
}
