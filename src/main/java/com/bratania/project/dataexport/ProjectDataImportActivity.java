/*
 * Imports a survey data file in a format chosen from DefaultExportFormatList. onCreate fills the
 * format spinner with CASS as the default, fills the point-type spinner with the control and
 * teltanex types, and sets every point checkbox from PointTypeFilter.getAllFilter. Choosing a
 * format switches which option panels are shown. OK opens BrowseForFileActivity filtered by the
 * format's extension, and ImportFileCallback handles its result. startImport runs the import on a
 * worker thread and shows a progress dialog. The worker reports to messageHandler on the main
 * looper: 1 closes the screen with RESULT_OK, 0 shows a toast. Edit opens
 * CustomFormatManageActivity in import mode, and on return the format spinner is rebuilt.
 */
package com.bratania.project.dataexport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointTypeFilter;

import project.store.ExportFormat;
import paths.PathKey;
import paths.PathManager;

import java.util.ArrayList;

/**
 * 数据导入界面
 *
 */
public class ProjectDataImportActivity extends GeoBaseActivity
	implements GeoDropDownSpinner.SimpleSelectionListener{
	
	/**
	 * 开始导入数据
	 * @param fileName
	 */
	final void startImport( final String fileName ){
		// 先取格式
		GeoDropDownSpinner spinner1 = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_format_type);
		// The spinner's code is a format uid. An unknown uid makes the call return without any
		// message.
		final ExportFormat exportFormat = DefaultExportFormatList.getInstance().findFormatByUid(spinner1.getSelectedCode());
		if( exportFormat == null ) return; // 忽略。
		// Checked here, on the calling thread, so a missing file is reported before any worker
		// thread or dialog is created.
		if( ch.qos.logback.core.rolling.PathCheck.exists(fileName) == false ){
			showToastResource( R.string.toast_file_select_not_exist, Gravity.NO_GRAVITY, false );
			return;
		}
		// 配置
		if( exportFormat.uid.equals(ExportFormatType.FormatType_PD.getFormatName()) ){
			PointTypeFilter importOptions = PointTypeFilter.getAllFilter();
			importOptions.showAux = isCheckBoxChecked(R.id.checkBox_AuxiliaryPoint);
			importOptions.showSurvey = isCheckBoxChecked(R.id.checkBox_SurveyPoint);
			importOptions.showControl = isCheckBoxChecked(R.id.checkBox_ControlPoint);
			importOptions.showInput = isCheckBoxChecked(R.id.checkBox_InputPoint);
			importOptions.showCalculate = isCheckBoxChecked(R.id.checkBox_CalculatePoint);
			importOptions.showTeltanex = isCheckBoxChecked(R.id.checkBox_TeltanexPoint);
			importOptions.showScreen = isCheckBoxChecked(R.id.checkBox_ScreenPoint);
		}
		// 开始后台线程导入
		new Thread( new Runnable() {
			@Override
			public void run() {
				// The worker reads both spinners again when it runs, so the format and point type
				// it uses are whatever is selected at that moment.
				GeoDropDownSpinner spinner1 = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_format_type);
				GeoDropDownSpinner spinner2 = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_property_type);
				// The point-type spinner's codes are PointType resource keys (set in onCreate),
				// which fromLabel turns back into a PointType.
				PointType pointType = PointType.fromLabel(spinner2.getSelectedCode());
				boolean ok = DefaultExportFormatList.getInstance().importFile(spinner1.getSelectedCode(), fileName, pointType );
				// Reports the result as a message; 1 means success and 0 means failure.
				messageHandler.sendEmptyMessage( ok ? 1 : 0 );
			}
		} ).start();
		// 显示等待框
		showProgress(true);
	}
	
	/**
	 * Bound to the main looper so the dialog, toast and finish calls run on the UI thread even
	 * though the worker sends the message.
	 */
	private final Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ){
			case 1: // 成功。
				{
					// Success returns an empty result intent with RESULT_OK; the screen closes
					// only on success, and a failure leaves it open for another try.
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					showProgress(false);
					finish();
				}
				break;
			case 0: // 失败。
				showToastResource( R.string.toast_file_format_error, Gravity.NO_GRAVITY, false);
				showProgress(false);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Non-null only while a dialog created by showProgress(true) has not yet been closed.
	 */
	Dialog progressDialog = null;

	/**
	 * Each call with true builds a new dialog that does not close on an outside touch. A call with
	 * false and no dialog does nothing.
	 */
	private void showProgress( boolean on ) {
		if( on ){
			progressDialog = new Dialog(this, R.style.new_circle_progress); //dialog对象
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setContentView(R.layout.layout_loadingdata);
			progressDialog.show();
		}
		else if( progressDialog != null ){
			if( progressDialog.isShowing() ) progressDialog.dismiss(); // 还在显示就把它隐藏了。
			progressDialog = null; // 只要调了关闭就可以销毁对象了
		}
	}

	@Override
	public void onItemSelected2(View view, String label, String code) {
		// An unknown code leaves the panels as they are.
		ExportFormat exportFormat = DefaultExportFormatList.getInstance().findFormatByUid(code);
		if( exportFormat == null ) return;
		// 过滤选项
		boolean isPD = exportFormat.uid.equals(ExportFormatType.FormatType_PD.getFormatName());
		boolean isCOT = exportFormat.uid.equals(ExportFormatType.FormatType_COT.getFormatName());
		// For example, selecting PD shows the option checkboxes and hides the point-type row and
		// the description. Any format other than PD or COT shows the point-type row and the
		// description.
		setViewVisibility(R.id.linearLayout_Option, isPD ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.linearLayout_PointType, isPD ? View.GONE : View.VISIBLE);
		// 有文本描述
		setViewVisibility(R.id.textView_Description, (isPD || isCOT) ? View.GONE : View.VISIBLE);
		// The description text is set even while it is hidden.
		setTextOrButtonText(R.id.textView_Description, exportFormat.formatDefine());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is the custom-format manager, which can add, change or remove formats, so the
		// spinner is rebuilt from the shared list; resultCode is not consulted.
		if( 12 == requestCode ){
			GeoDropDownSpinner spinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_format_type);
			spinner.clearItems();
			for( int i = 0; i < DefaultExportFormatList.getInstance().getFormatCount(); i++  ){
				ExportFormat exportFormat = DefaultExportFormatList.getInstance().getFormat(i);
				spinner.addItemWithCode(exportFormat.tableName, exportFormat.uid);
			}
			spinner.selectByCode(spinner.getSelectedCode());
			ExportFormat exportFormat = DefaultExportFormatList.getInstance().findFormatByUid(spinner.getSelectedCode());
			// The description is refreshed here only when the selected code still resolves to a
			// format.
			if( exportFormat != null ) setTextOrButtonText(R.id.textView_Description, exportFormat.formatDefine());
		}
	}

	@Override
	public void onClick(View v) {
		if( R.id.button_ok == v.getId() ){ // 拾取文件
			final Intent intent = new Intent();
			GeoDropDownSpinner spinner1 = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_format_type);
			ExportFormat exportFormat = DefaultExportFormatList.getInstance().findFormatByUid(spinner1.getSelectedCode());
			if( exportFormat != null ){
				ArrayList<String> list = new ArrayList<String>();
				// The browser filter comes from the format's extension; for example, extension
				// "dat" gives "*.dat".
				list.add( "*." + exportFormat.extension );
				// 默认路径
				String filePath = exportFormat.uid.equals(ExportFormatType.FormatType_PD.getFormatName())
						? PathManager.getInstance().getPath(PathKey.Folder_Projects)
						: ProjectManager.getInstance().getInputPath();
				// PD files start from the projects folder; every other format starts from the
				// current project's input path.
				intent.putExtra("RootPath", filePath);
				intent.putStringArrayListExtra("FileFormatList", list);
				intent.setClass(this, BrowseForFileActivity.class);
				// Request 10; the chosen file is handled by ImportFileCallback, not by
				// onActivityResult.
				startTrackedActivity( intent, 10, new ImportFileCallback(this) );
			}
		}
		else if( R.id.button_Edit == v.getId() ){ //　自定义格式
			Intent intent = new Intent(this, CustomFormatManageActivity.class);
			// true makes the manager edit DefaultExportFormatList, the same list this screen
			// reads.
			intent.putExtra("ImportFormat", true);
			startActivityForResult(intent, 12);
		}
		else if( R.id.button_Back == v.getId() ){ // 返回。
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_data_import);
		// 初始化格式
		GeoDropDownSpinner spinner1 = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_format_type);
		spinner1.setListener(this);
		for( int i = 0; i < DefaultExportFormatList.getInstance().getFormatCount(); i++  ){
			ExportFormat exportFormat = DefaultExportFormatList.getInstance().getFormat(i);
			spinner1.addItemWithCode(exportFormat.tableName, exportFormat.uid);
		}
		// CASS is the format selected when the screen opens.
		spinner1.selectByCode(ExportFormatType.FormatType_CASS.getFormatName());
		// 初始化点类型
		GeoDropDownSpinner spinner2 = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_property_type);
		// Only control and teltanex point types are offered, with control selected by default.
		spinner2.addItemWithCode(getResources().getString(R.string.string_control_point), PointType.POINT_TYPE_CONTROL.getResourceKey());
		spinner2.addItemWithCode(getResources().getString(R.string.string_teltanex_point), PointType.POINT_TYPE_TELTANEX.getResourceKey());
		spinner2.selectByCode(PointType.POINT_TYPE_CONTROL.getResourceKey());
		// 按钮
		this.setOnClickById(R.id.button_Back, this );
		this.setOnClickById(R.id.button_Edit, this );
		this.setOnClickById(R.id.button_ok, this );
		// 初始化点选项
		PointTypeFilter pointFilter = PointTypeFilter.getAllFilter();
		setCheckBoxChecked(R.id.checkBox_AuxiliaryPoint, pointFilter.showAux);
		setCheckBoxChecked(R.id.checkBox_SurveyPoint, pointFilter.showSurvey);
		setCheckBoxChecked(R.id.checkBox_ControlPoint, pointFilter.showControl);
		setCheckBoxChecked(R.id.checkBox_InputPoint, pointFilter.showInput);
		setCheckBoxChecked(R.id.checkBox_CalculatePoint, pointFilter.showCalculate);
		setCheckBoxChecked(R.id.checkBox_TeltanexPoint, pointFilter.showTeltanex);
		setCheckBoxChecked(R.id.checkBox_ScreenPoint, pointFilter.showScreen);
	}
	
}
