package com.bratania.CAD;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpProviderCheck {
    @Test
    public void providers() {
        ProgramStart.createProject("Prov");
        for (MapProvider p : new MapProvider[]{MapProvider.BingMapsNew, MapProvider.GoogleMaps, MapProvider.None}) {
            try {
                SystemConfig.getInstance().setMapsProvider(p);
                ActivityNewCAD cad = ProgramStart.start(new Intent(ProgramStart.main, ActivityNewCAD.class).putExtra("blnDisableContextualHelp", true));
                cad.findViewById(R.id.btnMapMode).performClick();
                ProgramStart.idle();
                View decor = cad.getWindow().getDecorView();
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                ProgramStart.idle();
                System.out.println("DBGP " + p + " ok osm=" + cad.findViewById(R.id.osmmap).getVisibility());
                cad.finish();
                ProgramStart.idle();
            } catch (Throwable t) {
                System.out.println("DBGP " + p + " FAIL " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
