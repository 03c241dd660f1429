/*
 * Lets the user pick an external antenna from the shared PointList, shows its brand, model and
 * L1/L2 offsets, and lets the user edit those values for entries marked fixed. onCreate fills the
 * spinner with the list's display names and preselects the antenna ExtAntennaManager currently
 * holds. Selecting a row makes onItemSelected copy that entry into the four fields. onBtnOk
 * validates the edits and writes them back to the list, then selects and saves the antenna. It
 * then rewrites ExtAntennaDB.cfg as XML holding every fixed entry, copies that file and asks the
 * receiver to reload its antenna.
 */
package com.bratania.device.activity.gps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.ConvertPointFiles;
import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.cube.config.PointList;
import com.bratania.cube.config.PointList.Point2;
import com.bratania.device.rtk_setting.OperatorStore;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import app.activity.AppHelper;
import app.activity.License;
import util.NumberParser;
import gnss.receiver.ReceiverBase;
import text.StringFormat;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Selects and edits the external antenna type.
 */
public class ExtAtennaTypeActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Container for the antenna controls; onCreate makes it visible.
	 */
	@BindView(R.id.ExtAntennaType)
    LinearLayout llExtAntennaType;
	@BindView(R.id.spnExtAntennaType)
    Spinner spinnerExtAntennaType;

	@BindView(R.id.edBrand)
	EditText_new edBrand;
	@BindView(R.id.edModel)
	EditText_new edModel;
	@BindView(R.id.edL1Ofs)
	EditText_new edL1Ofs;
	@BindView(R.id.edL2Ofs)
	EditText_new edL2Ofs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The views are bound right after the layout is set; every @BindView field is read only
		// after that.
		setContentView(R.layout.activity_ext_atenna_type);
		ButterKnife.bind(this, this.getWindow().getDecorView());

		llExtAntennaType.setVisibility(View.VISIBLE);

		// Spinner positions match PointList indices one to one, which is what lets onBtnOk and
		// onItemSelected pass a spinner position straight to getPoint.
		String[] arrays = PointList.getInstance().getDisplayNames();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrays) {
		};

		spinnerExtAntennaType.setAdapter(adapter);

		spinnerExtAntennaType.setOnItemSelectedListener(this);
		
		// The current antenna is looked up by its uid; an unknown uid gives a negative index and
		// falls back to the first entry, and setting the selection makes onItemSelected fill the
		// fields.
		OperatorStore.Antenna pt = ExtAntennaManager.getInstance().getAntennaEntry();
		int pos1 = PointList.getInstance().indexOfName(pt.uid);
		if (pos1 < 0) pos1 = 0;
		spinnerExtAntennaType.setSelection(pos1);
		
	}
	
	@OnClick
	void onBtnCancel() {
		this.finish();
	}
	
	@OnClick
	void onBtnOk() {
		boolean doSave = true;
		// With nothing selected the position is negative and nothing is saved or closed.
		int index = spinnerExtAntennaType.getSelectedItemPosition();
		if (index >= 0) {
			Point2 ant = PointList.getInstance().getPoint(index, true);
			if (ant != null) {
				String errMsg = "";
				// Only fixed entries are validated and written back; any other entry goes straight
				// to the save step with no error.
				if (ant.fixed) {
					// The trimmed brand is stored in ant.code as part of the emptiness test,
					// before the other fields are checked.
					if ((ant.code = edBrand.getTextString().trim()).isEmpty())
						errMsg = this.getResources().getString(R.string.err_enter_brand);
					// Each later check runs only while errMsg is still empty, so only the first
					// failing field is reported.
					if (errMsg.isEmpty() && (ant.remark = edModel.getTextString().trim()).isEmpty())
						errMsg = this.getResources().getString(R.string.err_enter_model);
					
					// Easting is zeroed because onItemSelected shows easting plus northing and
					// easting plus elevation, so the saved northing and elevation alone become the
					// shown L1 and L2 offsets.
					ant.easting = 0;
					if (errMsg.isEmpty()) {
						// Unparseable text yields NaN and an error; otherwise the value is divided
						// by 1000, the inverse of the display, so typing 65.5 stores 0.0655.
						if (!Float.isNaN(ant.northing = NumberParser.parseFloat(edL1Ofs.getTextString().trim(), Float.NaN))) {
							ant.northing /= 1000.0f;
						} else
							errMsg = this.getResources().getString(R.string.err_enter_l1offset);
					}
					
					if (errMsg.isEmpty()) {
						if (!Float.isNaN(ant.elevation = NumberParser.parseFloat(edL2Ofs.getTextString().trim(), Float.NaN))) {
							ant.elevation /= 1000.0f;
						} else
							errMsg = this.getResources().getString(R.string.err_enter_l2offset);
					}
					
					if (errMsg.isEmpty()) {
						// The list is updated only when all four fields passed.
						PointList.getInstance().updatePoint(ant, false);
					}
				}
				
				// On an error the first message is shown as a toast and the activity stays open.
				if (!errMsg.isEmpty()) {
					this.showToastText(errMsg, false);
					doSave = false;
				}
			} else {
			    doSave = false;
            }
		} else
			doSave = false;
		
		if (doSave) {
			index = spinnerExtAntennaType.getSelectedItemPosition();
			if (index >= 0) {
				Point2 ant = PointList.getInstance().getPoint(index, false);
				if (ant != null) {
					// The antenna is selected by its name and the manager's configuration saved
					// before the database file is rewritten.
					ExtAntennaManager.getInstance().selectAntenna(ant.name);
					ExtAntennaManager.getInstance().saveConfig();
					
					String fname = null;
					// Trial licences keep the file in the app configuration folder; otherwise it
					// goes to the project path.
					if (License.isTrial())
					    fname = ProjectManager.getInstance().getAppConfigPath() + "ExtAntennaDB.cfg";
					else
					    fname = ConvertPointFiles.buildProjectPath(new StringBuilder(), "ExtAntennaDB.cfg");
					File cfgFile = new File(fname);
					
					// Any old file is deleted and recreated so the XML fully replaces its content.
					if (cfgFile.exists())
						cfgFile.delete();
					
					File parentFile = cfgFile.getParentFile();
					if (parentFile != null && !parentFile.exists())
						parentFile.mkdirs();
					
					try {
						cfgFile.createNewFile();
						XmlSerializer xmlSerializer = Xml.newSerializer();
						XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
						FileWriter writer = new FileWriter(cfgFile);
						xmlSerializer.setOutput(writer);
						xmlWriter.writeHeader("UTF-8");
						xmlWriter.writeStart("HEAD");
							xmlWriter.writeStart("ExtAntennas_DB");
								xmlWriter.writeElement("Ver", "1.0.0.0");
								// Every list entry is visited but only fixed ones are written,
								// each marked EDITABLE 1 with its easting, northing and elevation
								// as the three offsets.
								int count = PointList.getInstance().size();
								for (int i=0; i<count; i++) {
									ant = PointList.getInstance().getPoint(i, false);
									if (ant != null && ant.fixed) {
										xmlWriter.writeStart("ExtAntenna");
										xmlWriter.writeElement("UID", ant.name);
										xmlWriter.writeElement("EDITABLE", "1");
										xmlWriter.writeElement("MODEL", ant.remark);
										xmlWriter.writeElement("BRAND", ant.code);
										xmlWriter.writeElement("OFS_SHMP", String.valueOf(ant.easting));
										xmlWriter.writeElement("OFS_L1FROMSHMP", String.valueOf(ant.northing));
										xmlWriter.writeElement("OFS_L2FROMSHMP", String.valueOf(ant.elevation));
										xmlWriter.writeEnd("ExtAntenna");
									}
								}
							xmlWriter.writeEnd("ExtAntennas_DB");
						xmlWriter.writeEnd("HEAD");
						xmlSerializer.endDocument();
						xmlSerializer.flush();
						writer.close();
					} catch (IOException e) {
						// String.valueOf turns a null message into the text "null"; returning here
						// keeps the activity open and skips the copy and receiver reload.
						this.showToastText(String.valueOf(e.getMessage()), false);
						return;
					}
					
					// The copy and the receiver reload run only after the file was written.
					AppHelper.copyDatabase(cfgFile.getAbsolutePath());
					ReceiverBase.ensureInstance().updateAntennaFromConfig();
				}
			}
			
			// The activity closes whenever validation passed, even if the second lookup found no
			// entry.
			this.finish();
		}		
		
	}
	
	/**
	 * Shows the chosen entry with offsets multiplied by 1000 to three decimals, so easting 0 and
	 * northing 0.0655 display as 65.500; the fields are editable only for fixed entries.
	 */
	@Override
	@SuppressLint("SetTextI18n")
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	if (parent.getId() == spinnerExtAntennaType.getId()) {
    		Point2 ant = PointList.getInstance().getPoint(position, false);
    		if (ant != null) {
    			edBrand.setText(ant.code);
    			
    			edModel.setText(ant.remark);

    			edL1Ofs.setText(StringFormat.format("%.3f", Float.valueOf((ant.easting + ant.northing) * 1000.0f)));

    			edL2Ofs.setText(StringFormat.format("%.3f", Float.valueOf((ant.easting + ant.elevation) * 1000.0f)));
    			
    			edBrand.setEnabled(ant.fixed);

    			edModel.setEnabled(ant.fixed);

    			edL1Ofs.setEnabled(ant.fixed);

    			edL2Ofs.setEnabled(ant.fixed);
    		} else {
    			// With no entry, placeholder text is shown and every field is disabled.
    			edBrand.setText("---");
    			
    			edModel.setText("---");

    			edL1Ofs.setText("0.000");

    			edL2Ofs.setText("0.000");
    			
    			edBrand.setEnabled(false);

    			edModel.setEnabled(false);

    			edL1Ofs.setEnabled(false);

    			edL2Ofs.setEnabled(false);
    		}
    	}
	}

	/**
	 * Nothing to do: the fields keep their last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
