/*
 * Edits the display style of one shape layer, chosen by the "Index" extra, using the StyleSettings
 * object that LayerConfigManager returns. The layer's label must resolve to a data layer through
 * findDataLayer, because that layer supplies the field names for the label spinner and the extents
 * for the boundary screen; otherwise the activity finishes at once as cancelled. Each of the three
 * colours lives in the text colour of its swatch TextView. The colour picker returns a colour with
 * request code 1, 2 or 3, and onColorPicked writes it into the matching swatch. OK copies every
 * control back into the settings and passes them to updateLayer; Back and Cancel finish without
 * saving.
 */
package com.bratania.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import app.activity.ColorPickerDialog;
import geometry.BoundingBox;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ShapeLayer;
import app.dxf.shapes.StyleSettings;

public class EditLayersConfigItemActivity extends GeoBaseActivity implements
		CompoundButton.OnCheckedChangeListener, ColorPickerDialog.OnColorPickedListener {
	
	/**
	 * -1 means the caller passed no index.
	 */
	private int layerIndex = -1;
	private String[] layerNames = null;
	/**
	 * The manager's settings object for the layer; OK edits its fields directly before calling
	 * updateLayer.
	 */
	private StyleSettings layerConfig;
	
	private Spinner displayLabelSpinner = null;
	
	/**
	 * Each swatch holds its colour value in its text colour, which the OK handler and the picker
	 * read back.
	 */
	private TextView textColorView, outSizeColorView, symbolColorView;
	
	/**
	 * Resolved from the layer label; it supplies the field names and both extents.
	 */
	ShapeLayer shape = null;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.layer_shp_set );
		
		// Without an index there is no layer to edit, so the activity closes as cancelled before
		// any view is wired.
		layerIndex = getIntent().getIntExtra("Index", -1);
		if (layerIndex < 0)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
    	layerConfig = LayerConfigManager.getInstance().getLayer(layerIndex);

    	// The label is used as the lookup key, so a layer whose label matches no data layer cannot
    	// be edited here.
    	shape = LayerConfigManager.getInstance().findDataLayer( layerConfig.label );
		if ( shape != null ) {
	    	layerNames = shape.getFieldNames();
		}
		else {
		    setResult(RESULT_CANCELED);
			finish();
			return;
		}
    	
		((LinearLayout) findViewById(R.id.Layout_OutSizeColor)).setOnClickListener( this );
		((LinearLayout) findViewById(R.id.Layout_SymbolColor)).setOnClickListener( this );
		((LinearLayout) findViewById(R.id.Layout_TextColor)).setOnClickListener( this );
		((LinearLayout) findViewById(R.id.Layout_CoordSystem)).setOnClickListener( this );

		((Button) findViewById(R.id.button_back)).setOnClickListener( this );
		((Button) findViewById(R.id.button_cancel)).setOnClickListener( this );
		((Button) findViewById(R.id.button_ok)).setOnClickListener( this );
		
		((Button) findViewById(R.id.button_Boundary)).setOnClickListener( this );
		
		((ToggleButton) findViewById(R.id.CheckBox_DisplayLabel)).setOnCheckedChangeListener( this );

		displayLabelSpinner = (Spinner) findViewById( R.id.spinner_DisplayLabel );
		{
			if ( layerNames != null )
			{
				// The spinner lists the data layer's field names; the stored style value is used
				// as a position in this list.
				EditLayersConfigItemAdapter adapter = new EditLayersConfigItemAdapter ( this, this,
					android.R.layout.simple_spinner_dropdown_item, layerNames );
				
				displayLabelSpinner.setAdapter ( adapter );
			}
		};

		textColorView = (TextView) findViewById(R.id.textView_TextColor);
		outSizeColorView = (TextView) findViewById(R.id.textView_OutSizeColor);
		symbolColorView = (TextView) findViewById(R.id.textView_SymbolIndex);
		
	// setup fields from config
		
		setTextOrButtonText( R.id.editText_layername, layerConfig.description );

		setTextOrButtonText( R.id.tvFilePath, layerConfig.label );
		
		// Background and text are set to the same colour, so the swatch shows a solid block and
		// the text colour keeps the value.
		outSizeColorView.setBackgroundColor( layerConfig.colorSecond );
		outSizeColorView.setTextColor( layerConfig.colorSecond );
		
		symbolColorView.setBackgroundColor( layerConfig.colorThird  );
		symbolColorView.setTextColor( layerConfig.colorThird  );

		setToggleChecked( R.id.CheckBox_DisplayLabel, layerConfig.enabled );

		// style is used directly as a spinner position, so it must be within the count of field
		// names.
		displayLabelSpinner.setSelection( layerConfig.style );

		textColorView.setBackgroundColor( layerConfig.colorFirst );
		textColorView.setTextColor( layerConfig.colorFirst );
		
		setCheckBoxChecked( R.id.checkBox_Display, layerConfig.visible );
		setCheckBoxChecked( R.id.checkBox_Select, layerConfig.flagged );
	}

	/**
	 * Request codes match onClick: 1 outline swatch, 2 symbol swatch, 3 text swatch; any other
	 * code is ignored.
	 */
	public void onColorPicked ( int color, int requestCode )
	{
		switch ( requestCode )
		{
		case 1:
			outSizeColorView.setBackgroundColor( color );
			outSizeColorView.setTextColor( color );
			break;
		case 2:
			symbolColorView.setBackgroundColor( color );
			symbolColorView.setTextColor( color );
			break;
		case 3:
			textColorView.setBackgroundColor( color );
			textColorView.setTextColor( color );
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The label message row is shown only while the label toggle is on.
		setViewVisibility(R.id.Layout_DisplayLabel_Message, (isChecked ? View.VISIBLE : View.GONE));
	}

    @Override
    public void onClick ( View v )
    {
        switch (v.getId())
        {
		case R.id.Layout_OutSizeColor:
    		// The picker opens on the swatch's current colour and returns it with request code 1.
    		new ColorPickerDialog(this, outSizeColorView.getTextColors()
    				.getDefaultColor(), this, 1).show();
			break;
		case R.id.Layout_SymbolColor:
    		new ColorPickerDialog(this, symbolColorView.getTextColors()
    				.getDefaultColor(), this, 2).show();
			break;
		case R.id.Layout_TextColor:
    		new ColorPickerDialog(this, textColorView.getTextColors()
    	            .getDefaultColor(), this, 3).show();
			break;
		case R.id.button_back:
		case R.id.button_cancel:
			// Finishes without setting a result, which leaves the default RESULT_CANCELED, and
			// nothing is written back.
			finish();
			break;
		case R.id.button_ok :
	    	layerConfig.description = readText( R.id.editText_layername );
	    	// The label is read back from the path view, and findDataLayer uses this label as its
	    	// lookup key.
	    	layerConfig.label = readText( R.id.tvFilePath );
	    	layerConfig.colorSecond = outSizeColorView.getTextColors().getDefaultColor();
	    	layerConfig.colorThird = symbolColorView.getTextColors().getDefaultColor();
	    	layerConfig.enabled = isToggleChecked( R.id.CheckBox_DisplayLabel );
	    	layerConfig.style = displayLabelSpinner.getSelectedItemPosition();
	    	layerConfig.colorFirst = textColorView.getTextColors().getDefaultColor();
	    	layerConfig.visible = isCheckBoxChecked( R.id.checkBox_Display );
	    	layerConfig.flagged = isCheckBoxChecked( R.id.checkBox_Select );
	    	
	    	// Settings are written back through the manager by index after all fields are updated.
	    	LayerConfigManager.getInstance().updateLayer(layerIndex, layerConfig);
	    	
	        setResult(RESULT_OK);
			finish();
			break;
		case R.id.button_Boundary:
			if ( shape != null )
			{
				// One-element arrays act as out parameters for getExtent.
				double[] minX = new double[1];
				double[] maxX = new double[1];
				double[] minY = new double[1];
				double[] maxY = new double[1];
				shape.getExtent( minX, maxX, minY, maxY );
				
				// A second extent, from fillBounds, is sent alongside the first under the Local*
				// keys.
				BoundingBox bbox = new BoundingBox();
				shape.fillBounds( bbox );
				
    			Intent intent = new Intent(this, ShapeBoundaryInfoActivity.class);

	    		intent.putExtra( "ShapeMinx", minX[0] );
	    		intent.putExtra( "ShapeMaxx", maxX[0] );
	    		intent.putExtra( "ShapeMiny", minY[0] );
	    		intent.putExtra( "ShapeMaxy", maxY[0] );
	    		intent.putExtra( "LocalMinx", bbox.getMinX() );
	    		intent.putExtra( "LocalMaxx", bbox.getMaxX() );
	    		intent.putExtra( "LocalMiny", bbox.getMinY() );
	    		intent.putExtra( "LocalMaxy", bbox.getMaxY() );
	    		
    	        startActivity( intent );
			}
			break;
        }
	}

}
