package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.setting.MapProviderConfigActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * Background map job (maps job 26): Settings › Map provider, OpenStreetMap at 60 % opacity, rotate
 * by compass, OK: the choice is written to the system configuration and read back; the CAD map's
 * mode button shows the OpenStreetMap view at that opacity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundMapJobTest {

    @Test
    public void pickedProviderAndOpacityAreStoredAndShown() {
        ProgramStart.createProject("BackgroundMap");
        MapProviderConfigActivity screen = ProgramStart.start(new Intent(ProgramStart.main, MapProviderConfigActivity.class));
        ((GeoDropDownSpinner) screen.findViewById(R.id.spinner_maps_provider)).selectByCode(String.valueOf(MapProvider.OpenStreetMap.getCode()));
        ((SeekBar) screen.findViewById(R.id.sb_opacitylevel)).setProgress(60);
        ((CheckBox) screen.findViewById(R.id.cb_rotmapbycompass)).setChecked(true);
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        SystemConfig config = SystemConfig.getInstance();
        config.setMapsProvider(MapProvider.None);
        config.setMapsOpacity(100);
        config.setRotateMapByCompass(false);
        config.load(false);
        assertEquals(MapProvider.OpenStreetMap, config.getMapsProvider());
        assertEquals(60, config.getMapsOpacity());
        assertTrue(config.isRotateMapByCompass());

        // the CAD map's mode button turns the background map on
        ActivityNewCAD cad = ProgramStart.start(new Intent(ProgramStart.main, ActivityNewCAD.class).putExtra("blnDisableContextualHelp", true));
        cad.findViewById(R.id.btnMapMode).performClick();
        ProgramStart.idle();
        MapView osm = cad.findViewById(R.id.osmmap);
        assertEquals(View.VISIBLE, osm.getVisibility());
        assertEquals(0.6f, osm.getAlpha(), 1e-3);
        assertEquals(TileSourceFactory.MAPNIK, osm.getTileProvider().getTileSource());
    }
}
