/*
 * Edits the serial baud rate held in the shared GPS configuration. onCreate shows the stored rate
 * in a text field. onClick handles three controls. The select icon opens a single-choice list of
 * baud names, OK parses the field and writes it straight into the shared config, and Cancel closes
 * without writing.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;

import app.gnss2.Settings2;

public class ExternalRadioSetActivity extends GeoBaseActivity
{
	String[] baudNames;
	EditText baudText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.output_radio_set);
		
		// Loaded once here and used only as the items of the selection dialog.
		baudNames = getResources().getStringArray(R.array.OutRadio_Baud);
		Button btOK = (Button) findViewById(R.id.button_ok);
		if (btOK != null)
			btOK.setOnClickListener( (OnClickListener) this );
		
		Button btCancel = (Button) findViewById(R.id.button_Cannel);
		if (btCancel != null)
			btCancel.setOnClickListener( (OnClickListener) this );
		
		baudText = (EditText) findViewById(R.id.editText);
		
		ImageView view = (ImageView) findViewById(R.id.btn_select);
		if (view != null)
			view.setOnClickListener( this);
		
		// The field starts from the value stored in the shared config, not from any dialog choice.
		int baudRate = GpsConfigManager.getInstance().getConfig().config.serial.baudRate;
		baudText.setText(String.valueOf(baudRate));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_select:
		{
			// The dialog always preselects index 0, whatever the current rate is, and hands the
			// chosen item to RadioChoiceListener together with this activity.
			AlertDialog baudDialog = new AlertDialog.Builder(this).setSingleChoiceItems(baudNames, 0, new RadioChoiceListener(this)).create();
			baudDialog.setCanceledOnTouchOutside(true);
			Window window = baudDialog.getWindow();
			window.setGravity(Gravity.CENTER);

			/* *******************************************
			 * get window's display and set layout
			 *********************************************/
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			// The window is sized after show(): it takes the full width of the default display and
			// a fixed height of 800 pixels.
			baudDialog.show();
			window.setLayout(d.getWidth(), 800);
			break;
		}
		case R.id.button_ok:
			// The parsed value goes straight into the singleton's config object; there is no
			// working copy to commit or roll back.
			int baudRate = EditTextParser.parseIntText(baudText);
			Settings2 config = GpsConfigManager.getInstance().getConfig();
			config.config.serial.baudRate = baudRate;
			finish();
			break;
			
		// Cancel finishes without touching the config, so the stored baud rate stays as it was.
		case R.id.button_Cannel:
			finish();
			break;
			
		default:
			break;
		}
	}
}
