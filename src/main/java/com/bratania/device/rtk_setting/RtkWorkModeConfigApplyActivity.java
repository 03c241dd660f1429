/*
 * Lists saved GNSS work-mode files ending in ".set" from the config folder, labelling each with
 * base, static or rover according to the version field read from the file. Tapping a row selects
 * it or clears it. Selection is kept in selectedIndex, selectedFile and selectedView, which the
 * OK, delete and detail buttons read. OK builds a receiver command list suited to the file's
 * version and hands it to CommandSendManager, then opens the send screen. Delete asks for
 * confirmation first and removes the file and its row only if the file is deleted.
 */
package com.bratania.device.rtk_setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import app.command.Command;
import app.io.DisconnectReason;
import app.ntrip.NtripClient;
import paths.PathKey;
import paths.PathManager;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.solution.SolutionManager;
import app.gnss2.Settings2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RtkWorkModeConfigApplyActivity extends GeoBaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Each map holds "name" (the file name) and "passwordflag" (the work-mode label); its index
	 * matches the row position in the list.
	 */
	ArrayList<HashMap<String, String>> configList = new ArrayList<HashMap<String,String>>();
	private ListView listView = null;
	private View selectedView = null;
	/**
	 * An empty string and -1 mean nothing is selected; the button handlers check both values.
	 */
	String selectedFile = "";
	int selectedIndex = -1;
	
	public void populateList()
	{
		// Rebuilding the adapter starts with no selected file or index, so the user must tap a row
		// again before OK or delete will act.
		selectedIndex=-1;
		selectedFile="";
		// Maps "name" to coor_parm_name and "passwordflag" to coor_parm_type in each row; the
		// adapter reads configList directly, so removals show after rebinding.
		SimpleAdapter adapter = new SimpleAdapter(this, configList, R.layout.coor_parm_twolist_include, new String[] {"name","passwordflag"}, new int[] {R.id.coor_parm_name,R.id.coor_parm_type});
        listView.setAdapter(adapter);
	}
	
	/**
	 * Selects the tapped config file, or clears the selection when the selected row is tapped again.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(null!=selectedView)
		{
			// The colour has a zero alpha byte, making the previous row's background transparent
			// again.
			selectedView.setBackgroundColor(0x00f0ffff);
			// Views are compared by identity, so tapping the highlighted row a second time
			// deselects it.
			if(selectedView==view)
			{
				selectedView=null;
				selectedIndex=-1;
				selectedFile="";
				return;
			}			
			
		}
		selectedIndex=position;
		selectedView=view;
		view.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
		selectedFile=configList.get(position).get("name");
		
		// A missing "name" becomes "", which the buttons treat as no selection.
		selectedFile=(selectedFile!=null) ? selectedFile.trim():"";
	}

	/**
	 * result is -1 when nothing is selected, 0 when the file was deleted, and 1 when it was absent
	 * or delete() failed; only 0 shows the success toast.
	 */
	class RtkDeleteConfigListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int whichButton) {
			int result = -1;
			if (selectedIndex >= 0) {
				StringBuilder value = new StringBuilder();
				value.append(PathManager.getInstance().getFilePath(PathKey.Folder_Config, selectedFile));

				File f = new File(value.toString());
				if (f.exists()) {
					result = f.delete() ? 0 : 1;
				} else {
					result = 1;
				}
				if (0 == result) {
					// The row is removed only after a successful delete, so a file that could not
					// be removed stays listed.
					configList.remove(selectedIndex);
				}
				
				if(null!=selectedView)
				{
					selectedView.setBackgroundColor(0x00f0ffff);
					selectedView = null;
				}
				populateList();

			}
			
			int message = (0==result) ?
					R.string.toast_delete_config_finished: R.string.toast_delete_config_fail;
			showToastResourceAutoLength(message, 0, false, false);
		}
	}
	
	/**
	 * The dialog closes on its own when the button is pressed, so cancelling needs no action here.
	 */
	class RtkWorkModeDismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workmode_set_input);

		View b = findViewById(R.id.button_ok);
		
		// Each button is optional; a layout without it simply skips the listener, and clicks reach
		// this class's onClick.
		if(null !=b )b.setOnClickListener(this);
		
		b = findViewById(R.id.button_exit);
		if(null !=b )b.setOnClickListener(this);
		
		b = findViewById(R.id.button_delete);
		
		if(null !=b ){
			b.setOnClickListener(this);
		}
		
		b = findViewById(R.id.button_detail);
		
		if(null !=b ){
			b.setOnClickListener(this);
		}
		
		listView = (ListView)findViewById(R.id.listView_parm);
		
		if(null != listView)listView.setOnItemClickListener(this);
		
		String configPath = PathManager.getInstance().getFolderPath(
				PathKey.Folder_Config);

		GpsConfigManager configManager = GpsConfigManager.create();

		File f = new File(configPath);
		// Only a directory is scanned; a missing path or plain file leaves the list empty and no
		// adapter set.
		if (f.exists() && !f.isFile()) {
			// File.list() returns null on an I/O error, which is handled like an empty folder.
			String fileNames[] = f.list();
			if (null != fileNames) {

				for (int i = 0; i < fileNames.length; ++i) {
					HashMap<String, String> map = new HashMap<String, String>();
					f = new File(fileNames[i]);
					// The match is a substring test, so "a.settings" is listed as well as "a.set".
					if (f.getName().contains(".set")) {
						// The name is appended directly to configPath, which relies on the folder
						// path ending in a separator; one manager is reused, and getConfig()
						// reflects the file just read.
						configManager
								.readConfig(new StringBuilder(configPath)
										.append(f.getName()).toString());
						map.put("name", f.getName());
						// Version 2 is labelled base and version 1 static; every other version,
						// including 0 or 3, is labelled rover.
						if (configManager.getConfig().version == 2) {
							map.put("passwordflag",
									getString(R.string.string_work_mode_base));
						}else if (configManager.getConfig().version == 1) {
							map.put("passwordflag",
									getString(R.string.string_work_mode_static));
						} else {
							map.put("passwordflag",
									getString(R.string.string_work_mode_rover));
						}
						configList.add(map);

					}
				}

			}

			if (!configList.isEmpty()) {
				populateList();
			}
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.button_ok:
			// The bounds check guards against an index left over after the list shrank.
			if((selectedIndex<0)||(selectedIndex >= configList.size())){
				showToastResourceAutoLength(R.string.toast_select_a_config_file,0,false,false);
			}else if(selectedFile.trim().isEmpty()){
				showToastResourceAutoLength(R.string.toast_select_a_config_file,0,false,false);
			}else{
					GpsDeviceType mReceiverType = GpsConfig.getInstance().getDeviceModel();
					ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
					ArrayList<Command> com = null;
					
					GpsConfigManager configManager = GpsConfigManager.create();
					String configPath = PathManager.getInstance().getFilePath(PathKey.Folder_Config, selectedFile);

					configManager.readConfig(configPath);
					Settings2 config = configManager.getConfig();

					int version = config.version;
					// Version 1 builds a port request, 2 a full configuration and 3 an extended
					// request; any other version leaves com null.
					if (version == 1) {
						com = DeviceHandler.getInstance().buildPortRequest(mReceiverType, connectionType, config.ephemeris, config.algorithm);
					} else if (version == 2) {
						com = DeviceHandler.getInstance().buildFullConfig(mReceiverType, connectionType, config.obs, config.time, config.ephemeris, config.config, config.algorithm);
					} else if (version == 3) {
						com = DeviceHandler.getInstance().buildExtendedRequest(mReceiverType, true, connectionType, config.time, config.config, config.algorithm);
						// Rover configs also carry settings that are applied and stored right away
						NtripSettings ntripConfig = configManager.getBluetooth();
						NtripConfig.getInstance().copyFrom(ntripConfig);
						NtripConfig.getInstance().saveConfig();
						// The NTRIP settings are saved before the client is disconnected, so the
						// stored settings are already the new ones when it stops.
						NtripClient.getInstance().disconnect(DisconnectReason.Programmatic);
					}
					// With a null list the previous command list in CommandSendManager stays, yet
					// the solution reset and send screen still follow.
					if (com != null) {
						CommandSendManager.getInstance().setCommandList(com);
					}
					SolutionManager.getInstance().resetLocked();
					GPSCommandSendActivity.launchAfterGeoidWait(this);
					// The send screen is launched before finish(), so back navigation skips this
					// list.
					finish();
			}
			break;
			
		case R.id.button_delete:
			if((selectedIndex<0)||(selectedIndex >= configList.size())){
				showToastResourceAutoLength(R.string.toast_select_a_config_file,0,false,false);
			}else if(selectedFile.trim().isEmpty()){
				showToastResourceAutoLength(R.string.toast_select_a_config_file,0,false,false);
			}else{
				
				// Deletion happens later in RtkDeleteConfigListener, using whatever selection is
				// current when OK is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setIcon(R.drawable.menu_icon_3_pressed);
		        builder.setTitle(R.string.dialog_prompt);
		        builder.setMessage(R.string.dialog_message_delete_coor_point);
		        builder.setPositiveButton(R.string.button_ok, new RtkDeleteConfigListener());
		        builder.setNegativeButton(R.string.button_cancel, new RtkWorkModeDismissListener());
		        builder.create().show();
			}
			break;
		case R.id.button_detail:
			// Only the file name is checked here; the detail screen receives the full path in the
			// "filepath" extra.
			if(selectedFile.trim().isEmpty()){
				showToastResourceAutoLength(R.string.toast_select_a_config_file,0,false,false);
			}else{
				Intent intent=new Intent(this, RtkWorkModeConfigDetailActivity.class);
				String tempStr = PathManager.getInstance().getFilePath(PathKey.Folder_Config, selectedFile);				
				intent.putExtra("filepath",tempStr);
				startActivity(intent);
			}
			break;
		case R.id.button_exit:
			finish();
			break;
		}
	}
}
