/*
 * Edits the coordinate-conversion options held in the CoordinateConvertConfig singleton:
 * conversion mode, seven-parameter mode, four-parameter mode, height fitting mode, and the
 * horizontal and vertical limits. onCreate fills four code-tagged spinners and two text fields
 * from the singleton, and the conversion-mode listener enables or disables the other spinners to
 * match the chosen mode. On confirm, onClick writes the inputs back into the singleton, serializes
 * them as XML into GPSLocalization.cfg under the project path, passes that file to
 * AppHelper.copyDatabase, shows a toast and closes. Cancel closes without touching the singleton
 * or the file.
 */
package com.bratania.setting.correct;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.ConvertPointFiles;
import com.bratania.cube.config.CoordinateConvertConfig;
import com.bratania.cube.v5.R;
import app.activity.AppHelper;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class TransformParameterSettingActivity extends GeoBaseActivity {
	
	/**
	 * Enables spinners by conversion-mode code: "0" disables the seven-parameter mode, "1" enables
	 * all three, and "2" disables the four-parameter and height-fitting modes. The views are
	 * looked up on every call rather than cached.
	 */
	GeoDropDownSpinner.SimpleSelectionListener transformModeListener = new GeoDropDownSpinner.SimpleSelectionListener() {

		@Override
		public void onItemSelected2(View view, String string, String code) {
			GeoDropDownSpinner spinnerSevenMode = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_seven_mode);
			GeoDropDownSpinner spinnerFourMode = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_four_mode);
			GeoDropDownSpinner spinnerHeightFitting = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_height_fitting_type);
			// A code other than the three cases leaves every enabled state as it was.
			switch (code) {
			case "0":
				spinnerSevenMode.setEnabled(false);
				spinnerFourMode.setEnabled(true);
				spinnerHeightFitting.setEnabled(true);
				break;
			case "1":
				spinnerSevenMode.setEnabled(true);
				spinnerFourMode.setEnabled(true);
				spinnerHeightFitting.setEnabled(true);
				break;
			case "2":
				spinnerSevenMode.setEnabled(true);
				spinnerFourMode.setEnabled(false);
				spinnerHeightFitting.setEnabled(false);
				break;
			}
		}

	};

	/**
	 * Both limits are shown through UnitUtils.formatLength and read back through
	 * UnitUtils.parseUnitInput, so they round-trip through the unit formatting.
	 */
	private EditText et_horizontal_limit;
	private EditText et_vertical_limit;

	@Override
	public void onClick(View v) {
		if (R.id.btn_l == v.getId()) {
			CoordinateConvertConfig pc = CoordinateConvertConfig.getInstance();
			// The singleton is updated before the file is written, so the new values are in memory
			// even if the write below fails.
			pc.setConvertMode(((GeoDropDownSpinner) findViewById(R.id.geo_spinner_transform_type)).getSelectedCodeInt());
			pc.setSevenParMode(((GeoDropDownSpinner) findViewById(R.id.geo_spinner_seven_mode)).getSelectedCodeInt());
			pc.setFourParMode(((GeoDropDownSpinner) findViewById(R.id.geo_spinner_four_mode)).getSelectedCodeInt());
			pc.setHeightFittingMode(((GeoDropDownSpinner) findViewById(R.id.geo_spinner_height_fitting_type)).getSelectedCodeInt());
			// The text is trimmed before parsing, so leading or trailing spaces in the field do
			// not reach parseUnitInput.
			pc.setHorizontalLimit(UnitUtils.parseUnitInput(et_horizontal_limit.getText().toString().trim()));
			pc.setVerticalLimit(UnitUtils.parseUnitInput(et_vertical_limit.getText().toString().trim()));
			// 保存转换配置文件
			String projectName = ConvertPointFiles.buildProjectPath(new StringBuilder(), "GPSLocalization.cfg");
			File file = new File(projectName);
			// Any old file is removed and recreated, so the output replaces its previous contents
			// instead of adding to them.
			if (file.exists()) {
				file.delete();
			}
			File fileParent = file.getParentFile();
			if (fileParent != null && !fileParent.exists()) {
				fileParent.mkdirs();
			}
			// When the write fails, the failure is shown and the screen stays open; the copy, toast
			// and finish below run only after a successful write.
			FileWriter fileWriter = null;
			try {
				file.createNewFile();

				XmlSerializer xmlSerializer = Xml.newSerializer();
				XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
				fileWriter = new FileWriter(file);
				xmlSerializer.setOutput(fileWriter);
				xmlWriter.writeHeader("UTF-8");
				// Writes HEAD > ConvertConfig > Ver "1.0.0" and Option, which holds ConvertMode,
				// HeightFittingMode, Mode_FourPar, Mode_SevenPar, LimitH and LimitV in that order.
				xmlWriter.writeStart("HEAD");

				{
					xmlWriter.writeStart("ConvertConfig");
					xmlWriter.writeElement("Ver", "1.0.0");
					xmlWriter.writeStart("Option");
					{
						xmlWriter.writeInt("ConvertMode", pc.getConvertMode());
						xmlWriter.writeInt("HeightFittingMode", pc.getHeightFittingMode());
						xmlWriter.writeInt("Mode_FourPar", pc.getFourParMode());
						xmlWriter.writeInt("Mode_SevenPar", pc.getSevenParMode());
						xmlWriter.writeDouble("LimitH", pc.getHorizontalLimit());
						xmlWriter.writeDouble("LimitV", pc.getVerticalLimit());
					}
					xmlWriter.writeEnd("Option");
					xmlWriter.writeEnd("ConvertConfig");
				}

				xmlWriter.writeEnd("HEAD");
				xmlSerializer.endDocument();
				xmlSerializer.flush();
				fileWriter.close();
			} catch (IOException e) {
				// An IOException shows the save-failure toast and returns, so the copy, saved
				// toast and finish below run only after a successful write.
				showToastResourceAutoLength(R.string.string_save_fail, 0, false, false);
				return;
			} finally {
				app.files.FileUtils.closeQuietly(fileWriter);
			}
			// Runs only after the writer has been closed, so the copied file is complete.
			AppHelper.copyDatabase(file.getAbsolutePath());
			showToastResourceAutoLength(R.string.toast_saved, 0, false, false);
			finish();
		} else if (R.id.btn_r == v.getId()) {
			// Cancel closes without saving; changes made in the spinners and fields are discarded.
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transform_setting_new);

		CoordinateConvertConfig pc = CoordinateConvertConfig.getInstance();
		{
			GeoDropDownSpinner spinnerTransformType = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_transform_type);
			// Each item carries a string code; getSelectedCodeInt and selectByIntCode move between
			// these codes and the integers stored in the singleton.
			spinnerTransformType.addItemWithCode(getString(R.string.string_transform_mode_1), "0");
			spinnerTransformType.addItemWithCode(getString(R.string.string_transform_mode_2), "1");
			spinnerTransformType.addItemWithCode(getString(R.string.string_transform_mode_3), "2");
			spinnerTransformType.setListener(transformModeListener);
			spinnerTransformType.selectByIntCode(pc.getConvertMode());

			GeoDropDownSpinner spinnerSevenParMode = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_seven_mode);
			spinnerSevenParMode.addItemWithCode(getString(R.string.spinner_item_7parameter_mode_bursa), "0");
			spinnerSevenParMode.addItemWithCode(getString(R.string.spinner_item_7parameter_mode_bursa_strict), "1");
			spinnerSevenParMode.addItemWithCode(getString(R.string.spinner_item_7parameter_mode_helmert), "2");
			spinnerSevenParMode.selectByIntCode(pc.getSevenParMode());

			GeoDropDownSpinner spinnerFourParMode = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_four_mode);
			spinnerFourParMode.addItemWithCode(getString(R.string.string_four_par_type_1), "0");
			spinnerFourParMode.addItemWithCode(getString(R.string.string_four_par_type_2), "1");
			spinnerFourParMode.selectByIntCode(pc.getFourParMode());

			GeoDropDownSpinner spinnerHeightFittingMode = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_height_fitting_type);
			spinnerHeightFittingMode.addItemWithCode(getString(R.string.string_nihe_mode_1), "0");
			spinnerHeightFittingMode.addItemWithCode(getString(R.string.string_nihe_mode_2), "1");
			spinnerHeightFittingMode.addItemWithCode(getString(R.string.string_nihe_mode_3), "2");
			spinnerHeightFittingMode.addItemWithCode(getString(R.string.string_nihe_mode_4), "3");
			int heightFittingMode = pc.getHeightFittingMode();
			// The height-fitting spinner only has codes 0–3, so a stored mode of 4 or more is
			// shown as 0. For example, a stored 5 selects the first item, and saving then writes
			// 0.
			if (heightFittingMode >= 4) {
				heightFittingMode = 0;
			}
			spinnerHeightFittingMode.selectByIntCode(heightFittingMode);
		}
		
		et_horizontal_limit = (EditText) findViewById(R.id.et1);
		et_vertical_limit = (EditText) findViewById(R.id.et2);

		// 绑定监听
		bindClickListener(R.id.btn_l);// 确定
		bindClickListener(R.id.btn_r);// 取消

		// 初始化显示
		et_horizontal_limit.setText(UnitUtils.formatLength(pc.getHorizontalLimit()));
		et_vertical_limit.setText(UnitUtils.formatLength(pc.getVerticalLimit()));
	}

}
