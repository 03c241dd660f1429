/*
 * Lets the user pick a CAD color index and returns it to the caller. onCreate reads the starting
 * color from the intent, trying the index extra first and then an ARGB fallback. It connects the
 * three color tables and the buttons to this activity and shows the starting color. Table picks
 * and the by-layer and by-block buttons all go through setSelectedColor, which stores the index
 * and repaints the preview label. OK copies the caller's extras into the result and adds the
 * chosen index and its ARGB value.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.custom.ACADColorTable;

import app.graphics.ColorPalette;
import text.StringFormat;

import java.util.Locale;

/**
 * Customized color selection for editing CAD entities within CUBE.
 * Only ACAD (full & grayscale) colors are available. Includes ByBlock and ByLayer.
 */
public class ChooseCADColorActivity extends GeoBaseActivity implements
        ACADColorTable.ColorSelectionHost {

    /**
     * Set from the HIDELOGICCOLORS extra. When true, the by-layer and by-block panel is gone and
     * its buttons get no listener.
     */
    private boolean hideLogicColors;
    /**
     * Current color index, 0 to 256. OK returns this value as COLORACI.
     */
    private int selectedColor;

    public void setSelectedColor(int color) {

        selectedColor = color;

        TextView tv = (TextView) this.findViewById(R.id.textViewSelectedColor);

        // 256 and 0 are handled before the palette lookup and show fixed black-on-white labels
        // instead of a color swatch.
        if (selectedColor == 256) {

            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.BLACK);
            tv.setText(this.getString(R.string.minicad_bylayer));

            return;
        }

        if (selectedColor == 0) {

            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.BLACK);
            tv.setText(this.getString(R.string.minicad_byblock));

            return;
        }

        int colargb = ColorPalette.indexToArgb(selectedColor);

        tv.setBackgroundColor(colargb);
        // XOR with 0xffffff inverts the RGB bits and keeps alpha, so the text contrasts with the
        // swatch. For example, red 0xffff0000 gets cyan 0xff00ffff text.
        tv.setTextColor(0xffffff ^ colargb);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "#%d (r:%d,g:%d,b:%d)", selectedColor,
                Color.red(colargb), Color.green(colargb), Color.blue(colargb)));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // System buttons
            case R.id.button_back:
            case R.id.button_cancel:
                this.finish();
                break;

            // end of System

            case R.id.button_ok:
            case R.id.button_ok2:

                Intent result = new Intent();

                // Echoing the incoming extras lets the caller get its own keys back next to the
                // chosen color.
                Bundle bundle = this.getIntent().getExtras();

                if (bundle != null)
                    result.putExtras(bundle);

                result.putExtra("COLORACI", selectedColor);
                int colargb = ColorPalette.indexToArgb(selectedColor);
                result.putExtra("COLORRGB", colargb);

                setResult(Activity.RESULT_OK, result);

                finish();

                break;

            case R.id.btnByLayer:
                setSelectedColor(256);
                break;

            case R.id.btnByBlock:
                setSelectedColor(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_cadcolor);

        hideLogicColors = false;

        int color = 7;

        Intent data = this.getIntent();
        if (data != null) {
            // -1 marks a missing extra. Any value outside 0..256 triggers the RGB fallback below.
            color = data.getIntExtra("COLORACI", -1);

            if (color < 0 || color > 256) {
                // A non-negative COLORRGB is converted through argbToIndex. With neither extra
                // present, both reads give -1 and the start color ends up as 7.
                color = data.getIntExtra("COLORRGB", -1);
                if (color >= 0)
                    color = ColorPalette.argbToIndex(color);
                else
                    color = 7;
            }

            hideLogicColors = data.getBooleanExtra("HIDELOGICCOLORS", false);
        }

        this.findViewById(R.id.layoutLogicColors).setVisibility(hideLogicColors ? View.GONE : View.VISIBLE);

        if (!hideLogicColors) {
            this.findViewById(R.id.btnByLayer).setOnClickListener(this);
            this.findViewById(R.id.btnByBlock).setOnClickListener(this);
        }

        ((ACADColorTable) this.findViewById(R.id.colorTableBaseColors)).setListener(this);
        ((ACADColorTable) this.findViewById(R.id.colorTableGrayLevels)).setListener(this);
        ((ACADColorTable) this.findViewById(R.id.colorTableOtherColors)).setListener(this);

        this.findViewById(R.id.button_back).setOnClickListener(this);
        this.findViewById(R.id.button_cancel).setOnClickListener(this);
        this.findViewById(R.id.button_ok).setOnClickListener(this);
        this.findViewById(R.id.button_ok2).setOnClickListener(this);

        setSelectedColor(color);
    }


}
