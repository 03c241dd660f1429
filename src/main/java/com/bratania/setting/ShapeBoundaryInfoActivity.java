/*
 * Shows two ranges of X and Y bounds, one read from Shape extras and one from Local extras of the
 * starting Intent, each as a double printed to three decimals; both buttons only close the screen.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.util.Locale;

import text.StringFormat;

public class ShapeBoundaryInfoActivity extends GeoBaseActivity
{
	@Override
	public void onClick(View v)
	{
		// Back and OK both only call finish() and set no result, so nothing in the fields is
		// handed back to the caller.
		final int controlTag = v.getId();
		switch (controlTag)
		{
    	case R.id.button_back:
    		finish();
    		break;
    	case R.id.button_ok:
    		finish();
    		break;
    	}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Use the specified layout
        setContentView(R.layout.activity_shape_boundary_info);
        
        // An English locale keeps the decimal separator a period whatever the device language, so
        // 1234.5 shows as 1234.500 rather than 1234,500.
        Locale loc = Locale.ENGLISH;
        String format = "%.3f";
        // A missing extra falls back to 0 and shows as 0.000. The keys differ in case from the
        // field IDs, e.g. ShapeMinx fills editTextShapeMinX, so a sender must use these exact
        // spellings.
        setTextOrButtonText(R.id.editTextShapeMinX, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("ShapeMinx", 0)));
        setTextOrButtonText(R.id.editTextShapeMaxX, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("ShapeMaxx", 0)));
        setTextOrButtonText(R.id.editTextShapeMinY, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("ShapeMiny", 0)));
        setTextOrButtonText(R.id.editTextShapeMaxY, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("ShapeMaxy", 0)));
        setTextOrButtonText(R.id.editTextLocalMinX, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("LocalMinx", 0)));
        setTextOrButtonText(R.id.editTextLocalMaxX, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("LocalMaxx", 0)));
        setTextOrButtonText(R.id.editTextLocalMinY, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("LocalMiny", 0)));
        setTextOrButtonText(R.id.editTextLocalMaxY, StringFormat.formatWithLocale(loc, format, getIntent().getDoubleExtra("LocalMaxy", 0)));
        
		((Button) findViewById(R.id.button_back)).setOnClickListener(this);
		((Button) findViewById(R.id.button_ok)).setOnClickListener(this);
    }
}
