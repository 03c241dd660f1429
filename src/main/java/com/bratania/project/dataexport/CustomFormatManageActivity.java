/*
 * Lists only the user-defined formats (uid starting with "custom:") from one shared format list
 * and lets the user create, edit, delete or import them. The list is DefaultExportFormatList in
 * import mode and ExportFormatManager otherwise. New and Edit open UserCustomFileFormatActivity
 * with request codes 10 and 11, and onActivityResult adds or replaces the returned format. Import
 * reads a .ded file through a tracked callback. Every change saves the list to its default file
 * and then calls reloadFormats, which rebuilds the parallel labels and uids lists that the
 * adapter's selected position indexes.
 */
package com.bratania.project.dataexport;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.SelectableListAdapter;

import project.store.ExportFormat;
import text.StringFormat;

import java.util.ArrayList;

/**
 * User custom file format management activity.
 */
public class CustomFormatManageActivity extends GeoBaseActivity{
	
	/**
	 * Shows the labels list; a selected position of -1 means nothing is selected, and the Edit and
	 * Delete buttons do nothing then.
	 */
	SelectableListAdapter adapter = null;
	private ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Parallel to labels: index i of both lists describes the same format, so a list position can
	 * be turned into a uid.
	 */
	ArrayList<String> uids = new ArrayList<String>();
	/**
	 * Read from the "ImportFormat" extra; it picks the backing list and is passed on to the
	 * editor.
	 */
	boolean importMode = false;
	ExportFormatList formats = null;
	
	/**
	 * Clears the selection first because positions can shift after a change. For a custom format
	 * with tableName "Pts" and extension "csv", the label is "Pts (.csv)" and the uid is stored at
	 * the same index.
	 */
	final void reloadFormats(){
		adapter.setSelectedPosition(-1);
		labels.clear();
		uids.clear();
		if( formats == null ) return;
		for( int i = 0; i < formats.getFormatCount(); ++ i ){
			ExportFormat format = formats.getFormat(i);
			// 只显示用户自定义文件格式
			if( format.uid.startsWith("custom:") ){
				labels.add(StringFormat.format("%s (.%s)", format.tableName, format.extension ) );
				uids.add(format.uid);
			}
		}
		adapter.notifyDataSetChanged(); // 每次改了格式定义都要重新加载一次。
	}
	
	@Override
	public void finish() {
		// Always reports RESULT_OK, even after no change, so a caller waiting on request 12
		// refreshes unconditionally.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new format from the editor is appended, saved and listed. Whether anything happens
		// depends on data carrying extras, not on resultCode.
		if( requestCode == 10 ){
			if( data != null ){
				Bundle bds = data.getExtras();
				if( bds != null ){
					ExportFormat format = (ExportFormat)bds.getSerializable("result_format");
					formats.addFormat(format);
					formats.saveToDefaultFile();
					reloadFormats();
				}
			}
		}
		else if( requestCode == 11 ){
			if( data != null ){
				Bundle bds = data.getExtras();
				if( bds != null ){
					ExportFormat format = (ExportFormat)bds.getSerializable("result_format");
					// 用找到的位置设置新的内容，这样可以不改变原来的顺序
					String formatUid = data.getStringExtra("format_uid");
					// A null uid becomes "" so the equals comparisons below have a value to
					// compare against.
					if( formatUid == null ) formatUid = "";
					{
						ExportFormatList formats = this.formats;
						for( int i = 0; i < formats.formats.size(); ++ i ){
							ExportFormat old = formats.formats.get(i);
							if( old.uid.equals(formatUid) ){
								// The edited copy takes the original uid before it is stored in
								// the old slot, so references by uid and the list order stay the
								// same.
								format.uid = formatUid;
								formats.formats.set(i, format);
								break;
							}
						}
					}
					// Saved and reloaded even if no slot matched.
					formats.saveToDefaultFile();
					reloadFormats();
					// 重新选中编辑过的格式
					for( int i = 0; i < uids.size(); ++ i ){
						if( uids.get(i).equals(formatUid) ){
							adapter.setSelectedPosition(i);
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if( R.id.button_New == v.getId() ){
			Intent intent = new Intent( this, UserCustomFileFormatActivity.class );
			intent.putExtra("ImportFormat", this.importMode);
			this.startActivityForResult(intent, 10);
		}
		else if( R.id.button_Delete == v.getId() ){
			// The removal itself happens in DeleteFormatConfirmListener when the user presses OK;
			// Cancel only dismisses the dialog.
			if( adapter.getSelectedPosition() >= 0 ){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.menu_icon_3_pressed);
				builder.setTitle(R.string.dialog_prompt);
				builder.setMessage(R.string.dialog_message_delete_coor_point);
				builder.setPositiveButton(R.string.button_ok, new DeleteFormatConfirmListener(this) );
				builder.setNegativeButton(R.string.button_cancel, new DismissDialogListener(this) );
				builder.create().show();
			}
		}
		else if( R.id.button_Edit == v.getId() ){
			if( adapter.getSelectedPosition() >= 0 ){
				String uid = uids.get( adapter.getSelectedPosition() );
				ExportFormat format = this.formats.findFormatByUid(uid);
				if( format != null ){
					Intent intent = new Intent( this, UserCustomFileFormatActivity.class );
					intent.putExtra("ImportFormat", this.importMode);
					intent.putExtra("existing_format", format);
					// 这个uid是为了返回结果有代号
					intent.putExtra("format_uid", uid);
					this.startActivityForResult(intent, 11);
				}
			}
		}
		else if( R.id.button_Import == v.getId() ){
			// Only .ded files under the project input path are offered. The result comes back
			// through the handler passed to startTrackedActivity, not through onActivityResult.
			Intent intent = new Intent( this, BrowseForFileActivity.class );
			ArrayList<String> list = new ArrayList<String>();
			list.add("*.ded");
			intent.putStringArrayListExtra("FileFormatList", list);
			intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
			ActivityResultHandler resultHandler = new ActivityResultHandler() {					
				@Override
				public void onOkResult(Intent data) {
					if( data != null ){
						String selectedPath = data.getStringExtra("RootPath"); // 选中的文件路径。
						// 导入格式
						if( formats.loadFromFile(selectedPath) == false ){
							showToastResource( R.string.project_file_export_format_define_analysis_ded_error, Gravity.NO_GRAVITY, false );
						}
						// 保存
						formats.saveToDefaultFile();
						// 刷新
						reloadFormats();
					}
				}
			};
			startTrackedActivity(intent, 12, resultHandler);
		}
		else if( R.id.button_Back == v.getId() ){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_format_manage);
		// 解析参数
		this.importMode = this.getIntent().getBooleanExtra("ImportFormat", false);
		if( this.importMode ){
			this.formats = DefaultExportFormatList.getInstance();
		}
		else{
			this.formats = ExportFormatManager.getInstance();
		}
		// 设置界面
		this.setOnClickById(R.id.button_Back, this);
		this.setOnClickById(R.id.button_Edit, this);
		this.setOnClickById(R.id.button_New, this);
		this.setOnClickById(R.id.button_Delete, this);
		this.setOnClickById(R.id.button_Import, this);
		ListView lv1 = (ListView) findViewById(R.id.listView_DataList);
		int id = R.layout.listview1item;
		// The adapter is bound to the same labels instance that reloadFormats mutates, so
		// notifyDataSetChanged is enough to refresh it.
		adapter = new SelectableListAdapter(this, labels, id, R.id.l_text );
		lv1.setAdapter(adapter);
		lv1.setOnItemClickListener(new SelectionToggleListener(this));
		// Must run after the adapter exists, because reloadFormats uses it before any null check.
		reloadFormats();
	}

}
