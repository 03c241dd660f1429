/*
 * Edits the coordinate system held by the CoordinateSystemManager singleton, one parameter group
 * at a time. onCreate decides whether the project uses RTCM conversion and which RTCM object to
 * read, wires the buttons and saves a snapshot of the store; onClick then opens one editor
 * activity per parameter group, unless isEditBlocked refuses. Save and recall choices come back
 * through onTemplateSelected, and QR scan results come back through onActivityResult. Every
 * recalled system, from a file or a QR code, goes through modelSelectListener, which asks for
 * confirmation before loading it into the manager. Back and cancel call revertChanges; onDestroy
 * clears the editing flag and frees the indicator bitmaps.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordSystemParser;
import com.bratania.project.CoordSystemSerializer;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.CorrectionSolver;
import com.bratania.project.ProjectManageActivity_v5;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.tools.ToolsTransformCoordinateActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.activity.AppHelper;
import app.activity.License;
import app.activity.MultiTemplateDialog;
import events.IntegerEvent;
import paths.PathKey;
import paths.PathManager;
import gnss.receiver.DeviceManager;
import app.pelvebex.CoordSystemSettings;
import scanner.ScanIntegrator;
import scanner.ScanResult;

/**
 * Receives the save dialog (id 1) and the recall dialog (id 2) choices from MultiTemplateDialog
 * through onTemplateSelected.
 */
public class EditCoordinateSystemActivity extends GeoEventBaseActivity
		implements MultiTemplateDialog.OnTemplateSelectedListener {
	/**
	 * Indicator images for parameter rows that are in use (checkedBitmap) or not (gearBitmap);
	 * they are loaded in onCreate and recycled in onDestroy, and setGearPicture draws nothing
	 * while either one is null or recycled.
	 */
	private Bitmap checkedBitmap = null;
	private Bitmap gearBitmap = null;
	/**
	 * Set once in onCreate from the project's conversion type; it decides the values passed to the
	 * editors, the outcome of back and OK, and whether IntegerEvent triggers a refresh.
	 */
	boolean isRtcmMode = false;
	/**
	 * Non-null only in RTCM mode with the older decoding; while it is set, the indicators come
	 * from its validity flags and the load and save buttons are hidden.
	 */
	CoordConvertRtcm31 paramSet = null;
	private CorrectionSolver rtcmParamSet = null;
	public static final int ZERO = 0;
	/**
	 * True exactly when rtcmParamSet was set in onCreate; it is sent to every editor and, in RTCM
	 * mode, makes OK save like a normal system instead of just closing.
	 */
	boolean usingNewRtcm;
	/**
	 * Shared by the file loader and the QR scan path, so both end in the same confirmation screen
	 * and the same load into the manager.
	 */
	final CoordSystemFileLoader.LoadCallback modelSelectListener = new CoordSystemFileLoader.LoadCallback() {
		@Override
		public void onLoaded(final CoordSystemSettings settings) {
			// Names the settings lacks are filled with the unknown-country string before they are
			// shown.
			CoordSystemFileLoader.fillMissingNames(settings, getString(R.string.rs_country_unknown));
			Intent intent = new Intent(EditCoordinateSystemActivity.this, CoordModelDetailActivity_v5.class);
			intent.putExtra("previewokcancel", true);
			intent.putExtra("title", getString(R.string.dialog_title_ask_confirmation));
			intent.putExtra("item", settings);
			// The detail screen opens in OK/cancel preview mode, and only an OK result changes the
			// manager; a cancel leaves the current system untouched.
			startTrackedActivity(intent, 65532, new ActivityResultHandler() {
				@Override
				public void onOkResult(Intent data) {
					ProjectSettings workMode = settings.toCoordSystem();
					CoordinateSystemManager.getInstance().loadSettings(
							EditCoordinateSystemActivity.this, workMode);
					// Passing false reloads the name field and every indicator from the newly
					// loaded settings.
					refreshParameterViews(false);
					updateTopWarning();
				}
			});
		}

		// A failed load does nothing here, so an unreadable QR code gives no message on this
		// screen.
		@Override
		public void onFailed() {
		}
	};

	/**
	 * Any localization type other than 1 counts as localization and takes priority over the grid
	 * projection warning; for example type 2 with a grid projection shows the localization text.
	 * With neither set, the banner text is cleared and the banner hidden.
	 */
	final void updateTopWarning() {
		CoordinateProject crdSysmgr = CoordinateSystemManager.getInstance();
		boolean isLocalization = crdSysmgr.getStore().getLocalizationType() != 1;
		boolean isHardcoded = crdSysmgr.getStore().isGridProjection();
		if (isLocalization) {
			setViewVisibility(R.id.linearLayout_TopWarning, View.VISIBLE);
			setTextOrButtonText(R.id.tvTopWarning, getResources().getString(R.string.warn_refsysislocalization));
		} else if (isHardcoded) {
			setViewVisibility(R.id.linearLayout_TopWarning, View.VISIBLE);
			setTextOrButtonText(R.id.tvTopWarning, getResources().getString(R.string.warn_refsysishardcoded));
		} else {
			setTextOrButtonText(R.id.tvTopWarning, "");
			setViewVisibility(R.id.linearLayout_TopWarning, View.GONE);
		}
	}

	/**
	 * keepEllips is passed on to refreshParameterViews. When paramSet is set, the load, scan,
	 * project and save buttons are hidden; otherwise the name row, button row and ITRF row are
	 * shown.
	 */
	private void updateViewVisibility(boolean keepEllips) {
		setViewVisibility(R.id.linearLayout_UsingRTCMRefSys, isRtcmMode ? View.VISIBLE : View.GONE);
		if (paramSet != null) {
			setViewVisibility(R.id.System_parm_Name, isRtcmMode ? View.GONE : View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Button2, View.GONE);
			setViewVisibility(R.id.btn_scanqr, View.GONE);
			setViewVisibility(R.id.btn_fromfile, View.GONE);
			setViewVisibility(R.id.btn_fromprj, View.GONE);
			setViewVisibility(R.id.button_Save, View.GONE);
			setViewVisibility(R.id.ITRF_parm, !isRtcmMode ? View.VISIBLE : View.GONE);
		} else {
			setViewVisibility(R.id.System_parm_Name, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Button, View.VISIBLE);
			setViewVisibility(R.id.ITRF_parm, View.VISIBLE);
		}

		// All parameter rows are made visible in both modes.
		setViewVisibility(R.id.ll_rototraslation2d, View.VISIBLE);
		setViewVisibility(R.id.ll_polyheightadjust, View.VISIBLE);
		setViewVisibility(R.id.ll_undulationplane, View.VISIBLE);
		setViewVisibility(R.id.ll_localtranslation, View.VISIBLE);
		setViewVisibility(R.id.ll_geoidmodel, View.VISIBLE);

		refreshParameterViews(keepEllips);
	}

	/**
	 * The scan result does not come back here; onActivityResult picks it out with
	 * ScanIntegrator.parseActivityResult. The capture screen is ScanActivity, the orientation is
	 * not locked and the beep is off.
	 */
	private void startQrScan() {
		ScanIntegrator integrator = new ScanIntegrator(this);
		integrator.setOrientationLocked(false);
		integrator.setCaptureActivity(ScanActivity.class);
		integrator.setPrompt(getString(R.string.dialog_scan_qr_code_title));
		integrator.setCameraId(0);
		integrator.setBeepEnabled(false);
		integrator.initiateScan();
	}

	/**
	 * Editing is refused while the system is a localization or a grid projection, except for UITag
	 * 9, which the geoid row passes. The toast is shown only when notify is false, which is what
	 * every caller here passes. Example: localization type 0 with UITag 3 gives a toast and true,
	 * and the seven parameter editor is not opened.
	 */
	private boolean isEditBlocked(int UITag, boolean notify) {
		CoordinateProject manager = CoordinateSystemManager.getInstance();
		boolean isLocalization = manager.getStore().getLocalizationType() != 1;
		boolean isHardcoded = CoordinateSystemManager.getInstance().getStore().isGridProjection();
		boolean blocked = isLocalization || isHardcoded;
		if (blocked) {
			// the geoid model stays editable
			if (UITag == 9) {
				blocked = false;
			}
		}
		if (blocked && !notify) {
			int msgID = -1;
			if (isLocalization || isHardcoded) {
				msgID = R.string.warn_refsysisnoteditable;
			}
			if (msgID != -1) {
				this.showToastText(getString(msgID), false);
			}
		}
		return blocked;
	}

	@Override
	public void onTemplateSelected(int snapshot_id, int sub_id, ArrayList<String> templates) {
		if (snapshot_id == 1) {
			// A name is required before any save; an empty field stops here with a toast.
			if (readText(R.id.edittext_SystemParaName).isEmpty()) {
				showToastResource(R.string.toast_no_coordinate_system_name, 0, false);
				return;
			}
			CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
			manager.setCoordinateSystemName(readText(R.id.edittext_SystemParaName));
			if (sub_id == 0) { // Local disk file
				// The name is already stored in the manager, so the save screen reads it from
				// there.
				startActivity(new Intent(this, EncryptParameterSaveActivity.class));
			} else if (sub_id == 1) {
				CoordinateSystemManager prj = CoordinateSystemManager.getInstance();
				CoordSystemSerializer sz = new CoordSystemSerializer(prj);
				// The whole system is serialized to text and encoded as a QR code of about 1000 by
				// 1000 modules.
				String coordSystemCode = sz.serialize();
				com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
				try {
					final int WIDTH = 1000;
					final int HEIGHT = 1000;
					com.google.zxing.common.BitMatrix matrix = writer.encode(coordSystemCode, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
					int width = matrix.getWidth();
					int height = matrix.getHeight();
					int[] pixels = new int[width * height];
					// Row-major fill: pixel (x, y) goes to index y*width+x, so with width 1000 the
					// point (5, 2) lands at 2005.
					for (int y = 0; y < height; y++) {
						int offset = y * width;
						for (int x = 0; x < width; x++) {
							pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
						}
					}
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
					ImageView imageView = new ImageView(this);
					imageView.setImageBitmap(bitmap);
					(new AlertDialog.Builder(this))
							.setTitle(R.string.dialog_scan_qr_code_title)
							.setView(imageView)
							.show();
				} catch (WriterException e) {
					// On an encoding failure the user is told that no QR code could be made.
					e.printStackTrace();
					(new AlertDialog.Builder(this))
							.setTitle(R.string.dialog_scan_qr_code_title)
							.setMessage(e.getLocalizedMessage())
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			} else if (sub_id == 2) {
				CoordinateSystemManager.getInstance().setCoordinateSystemName(readText(R.id.edittext_SystemParaName));
			}
		} else if (snapshot_id == 2) {
			if (sub_id == 0) { // Local disk file
				Intent intent = new Intent(this, BrowseForFileActivity.class);
				ArrayList<String> formatList = new ArrayList<>();
				// Only SP and EP files are offered, plus JXL when the license condition holds;
				// browsing starts at the media storage root.
				formatList.add("*.SP");
				formatList.add("*.EP");
				if (License.isVersionAtLeast(5) || License.isExpired()) {
					formatList.add("*.JXL");
				}
				intent.putExtra("RootPath", PathManager.getInstance().getPath(PathKey.Folder_MediaStorageRoot));
				intent.putStringArrayListExtra("FileFormatList", formatList);
				startTrackedActivity(intent, 3, new FileImportResultHandler(this));
			} else if (sub_id == 1) {
				startQrScan();
			} else if (sub_id == 2) {
				startTrackedActivity(new Intent(this, CoordModelActivity.class),
						65532, new ItemSelectedHandler(this));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			ScanResult result = ScanIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (result != null) {
				String decodedParams = result.getContents();
				com.bratania.cube.CoordinateSystemManager container = new com.bratania.cube.CoordinateSystemManager();
				CoordSystemParser parser = new CoordSystemParser(container);
				if (parser.parseCoordSystem(decodedParams)) {
					ProjectSettings mode = container.buildCoordinateSystem();
					CoordSystemSettings settings = new CoordSystemSettings();
					settings.loadFromCoordSystem(mode);
					modelSelectListener.onLoaded(settings);
				} else {
					modelSelectListener.onFailed();
				}
			} else {
				if (resultCode == RESULT_OK) {
					refreshParameterViews(false);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isRtcmMode) {
			setResult(RESULT_OK);
			finish();
		} else {
			CoordinateSystemManager.getInstance().revertChanges(this);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_sevenparams:
			if (isEditBlocked(3, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, SevenParameterActivity.class);
			startActivityForResult(intent, 3);
			break;

		case R.id.ll_projection:
			if (isEditBlocked(2, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, ProjectParameterActivity.class);
			startActivityForResult(intent, 2);
			break;

		case R.id.button_back:
			CoordinateSystemManager.getInstance().revertChanges(this);
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.ll_ellipsoid:
			if (isEditBlocked(1, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, EllipsoidActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.button_ok:
			// In RTCM mode with the older decoding, OK just closes; in every other case the name
			// is required and stored, and the system is saved through saveWithConfirm.
			if (isRtcmMode && !usingNewRtcm) {
				setResult(RESULT_OK);
				finish();
			} else {
				if (readText(R.id.edittext_SystemParaName).isEmpty()) {
					showToastResource(R.string.toast_no_coordinate_system_name, 0, false);
					break;
				}
				CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
				manager.setCoordinateSystemName(readText(R.id.edittext_SystemParaName));
				CoordSystemSaver.saveWithConfirm(this, manager,
						License.isAtLeastVersion(License.versionTwo) || License.isExpired(),
						true);
			}
			break;

		case R.id.button_rebuilddb:
			// The rebuild runs inside a wait dialog from LongOpDialog.
			RebuildDbTask task = new RebuildDbTask(this);
			LongOpDialog.showMessage(this, getString(R.string.longop_waitdlg_wait), task, false, true);
			break;

		case R.id.ll_geoidmodel:
			if (isEditBlocked(9, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, GeoidFileActivity.class);
			startActivityForResult(intent, 8);
			break;

		case R.id.ll_localtranslation:
			if (isEditBlocked(7, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, CorrectParameterActivity.class);
			startActivityForResult(intent, 7);
			break;

		case R.id.ll_undulationplane:
			if (isEditBlocked(6, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, VerticalParameterActivity.class);
			startActivityForResult(intent, 6);
			break;

		case R.id.btn_details:
		case R.id.button_test: {
			ProjectSettings mode;
			// The RTCM processor's exported parameters are shown only when RTCM mode is on and
			// paramSet exists; otherwise the manager's current settings are used. Both screens
			// receive them under the key "item".
			if (!isRtcmMode || paramSet == null) {
				mode = CoordinateSystemManager.getInstance().getSettings();
			} else {
				mode = paramSet.exportParameters();
			}
			CoordSystemSettings settings = new CoordSystemSettings(mode);
			if (v.getId() == R.id.btn_details) {
				intent = new Intent(this, CoordModelDetailActivity_v5.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", settings);
				intent.putExtras(bundle);
			} else {
				intent = new Intent(this, ToolsTransformCoordinateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", settings);
				intent.putExtras(bundle);
			}
		}
		// Only the details and test case reaches this line, and both of its branches have built
		// the intent.
		startActivity(intent);
		break;

		case R.id.ll_rototraslation2d:
			if (isEditBlocked(4, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, FourParameterActivity.class);
			startActivityForResult(intent, 4);
			break;

		case R.id.ll_polyheightadjust:
			if (isEditBlocked(5, false)) {
				break;
			}
			intent = new Intent();
			intent.putExtra("UseRtem1021_1027", isRtcmMode);
			intent.putExtra("UsingNewRTCM", usingNewRtcm);
			intent.setClass(this, HeightFittingParameterActivity.class);
			startActivityForResult(intent, 5);
			break;

		case R.id.btn_scanqr:
			startQrScan();
			break;

		case R.id.btn_fromprj:
			// Opens the project list in selection mode; ProjectSelectedHandler handles the chosen
			// project.
			intent = new Intent(this, ProjectManageActivity_v5.class);
			intent.putExtra("Mode", "SelectProject");
			startTrackedActivity(intent, 65532, new ProjectSelectedHandler(this));
			break;

		case R.id.button_Save: {
			// The entry order sets the sub_id values that onTemplateSelected checks: local disk 0,
			// QR code 1.
			ArrayList<String> templates = new ArrayList<>();
			templates.add(getString(R.string.label_local_disk));
			templates.add(getString(R.string.label_qr_code));
			MultiTemplateDialog dialog = MultiTemplateDialog.newInstance(AppHelper.getString(R.string.button_save),
					templates, 1);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), "Dialog");
		}
		break;

		case R.id.btn_fromfile:
			// The loaded file goes through modelSelectListener, so it is confirmed the same way as
			// a QR code.
			CoordSystemFileLoader.browseAndLoad(this, 65532,
					null, "", modelSelectListener, false);
			break;

		case R.id.button_choseexisting:
			// The recall dialog is shown only when the license condition is false; otherwise the
			// model list opens straight away.
			if (!License.isAtLeastVersion(License.versionTwo) && !License.isExpired()) {
				ArrayList<String> templates = new ArrayList<>();
				templates.add(getString(R.string.label_local_disk));
				templates.add(getString(R.string.label_qr_code));
				templates.add(getString(R.string.label_template));
				MultiTemplateDialog dialog = MultiTemplateDialog.newInstance(getString(R.string.button_recall_refsys),
						templates, 2);
				dialog.setListener(this);
				dialog.show(getSupportFragmentManager(), "Dialog");
			} else {
				startTrackedActivity(new Intent(this, CoordModelActivity.class),
						65532, new ItemSelectedHandler(this));
			}
			break;

		case R.id.ITRF_parm:
			if (isEditBlocked(8, false))
				break;
			int rescode = AppHelper.BRAND_COLOR;
			intent = new Intent();
			intent.setClass(this, ITRFParameterActivity.class);
			startActivityForResult(intent, 9);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coor_sys_new1);
		DeviceManager.getInstance().setEditingCoordSystem(true);

		// A failed bitmap load is only logged; the bitmaps stay null and setGearPicture then
		// leaves every indicator unchanged.
		try {
			if (License.isAtLeastVersion(License.versionTwo) || License.isExpired()) {
				this.checkedBitmap = AppHelper.loadBitmap(this, R.drawable.part_blue_used);
				this.gearBitmap = AppHelper.loadBitmap(this, R.drawable.part_gray);
			} else {
				this.checkedBitmap = AppHelper.loadBitmap(this, R.drawable.coor_setting_checked);
				this.gearBitmap = AppHelper.loadBitmap(this, R.drawable.black_gear);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Outside RTCM mode both RTCM objects stay null. From license version 5 on, the
		// new-decoding setting picks between the processor (paramSet) and the approximate
		// coordinates (rtcmParamSet); older versions always use the processor.
		isRtcmMode = ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.RTCMCoordinateConversion;
		if (!isRtcmMode) {
			paramSet = null;
			rtcmParamSet = null;
		} else {
			if (License.isVersionAtLeast(5)) {
				if (!SystemConfig.getInstance().isUseNewRtcmDecoding()) {
					paramSet = CoordinateSystemManager.getInstance().getRtkProcessor();
					rtcmParamSet = null;
				} else {
					paramSet = null;
					rtcmParamSet = CoordinateSystemManager.getInstance().getApproxCoords();
				}
			} else {
				paramSet = CoordinateSystemManager.getInstance().getRtkProcessor();
				rtcmParamSet = null;
			}
		}
		usingNewRtcm = rtcmParamSet != null;

		bindClickListener(R.id.ll_ellipsoid);
		bindClickListener(R.id.ll_projection);
		bindClickListener(R.id.ll_sevenparams);
		bindClickListener(R.id.ll_rototraslation2d);
		bindClickListener(R.id.ll_polyheightadjust);
		bindClickListener(R.id.ll_undulationplane);
		bindClickListener(R.id.ll_geoidmodel);
		bindClickListener(R.id.ll_localtranslation);
		bindClickListener(R.id.ITRF_parm);
		// This call also runs refreshParameterViews, before the warning and the second refresh
		// below.
		updateViewVisibility(false);
		bindClickListener(R.id.button_back);
		bindClickListener(R.id.button_ok);
		bindClickListener(R.id.button_choseexisting);
		setViewVisibility(R.id.button_rebuilddb, View.GONE);
		setViewVisibility(R.id.button_test, View.GONE);

		bindClickListener(R.id.button_Save);
		// Under the license condition the scan, file, project and details buttons are wired;
		// otherwise they are hidden.
		if (License.isAtLeastVersion(License.versionTwo) || License.isExpired()) {
			bindClickListener(R.id.btn_scanqr);
			bindClickListener(R.id.btn_fromfile);
			bindClickListener(R.id.btn_fromprj);
			bindClickListener(R.id.btn_details);
		} else {
			setViewVisibility(R.id.btn_scanqr, View.GONE);
			setViewVisibility(R.id.btn_fromfile, View.GONE);
			setViewVisibility(R.id.btn_fromprj, View.GONE);
			setViewVisibility(R.id.btn_details, View.GONE);
		}

		updateTopWarning();
		refreshParameterViews(false);
		CoordinateSystemManager.getInstance().getStore().saveSnapshot();
	}

	@Override
	public void onDestroy() {
		// Clears the flag set in onCreate, then recycles both bitmaps and sets them to null so no
		// later setGearPicture call uses them.
		DeviceManager.getInstance().setEditingCoordSystem(false);
		if ((this.checkedBitmap != null) && (!this.checkedBitmap.isRecycled())) {
			this.checkedBitmap.recycle();
			this.checkedBitmap = null;
		}
		if ((this.gearBitmap != null) && (!this.gearBitmap.isRecycled())) {
			this.gearBitmap.recycle();
			this.gearBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IntegerEvent event) {
		if (event != null) {
			if (isRtcmMode) {
				updateViewVisibility(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each call wraps the shared bitmap in a new BitmapDrawable, so the two images are loaded once
	 * and reused by every row.
	 */
	protected void setGearPicture(int viewId, boolean checked) {
		ImageView imageView = (ImageView) findViewById(viewId);
		if (imageView != null) {
			if ((checkedBitmap != null) && (!checkedBitmap.isRecycled()) &&
					(gearBitmap != null) && (!gearBitmap.isRecycled())) {
				Bitmap bm = checked ? checkedBitmap : gearBitmap;
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
				imageView.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * The indicators come from paramSet's validity flags in older RTCM mode and from each manager
	 * parameter's use flag otherwise. With keepEllips true the manager path skips everything,
	 * including the name field. Ellipsoid and projection are always shown as in use there.
	 */
	public void refreshParameterViews(boolean keepEllips) {
		CoordinateProject prj = CoordinateSystemManager.getInstance();
		if (isRtcmMode && paramSet != null) {
			setGearPicture(R.id.iv_gear_ellipsoid, paramSet.isValidEllipsoid());
			setGearPicture(R.id.touying_parm_picture, paramSet.isValidProjectPar());
			setGearPicture(R.id.qi_parm_picture, paramSet.isValidSevenPar());
			setGearPicture(R.id.si_parm_picture, paramSet.isValidFourPar());
			setGearPicture(R.id.nihe_parm_picture, paramSet.isValidHeightFittingPar());
			setGearPicture(R.id.shuzhi_parm_picture, paramSet.isValidVerticalBalancingPar());
			setGearPicture(R.id.Geoidal_parm_picture, paramSet.isValidGeoidPar());
			setGearPicture(R.id.pinyi_parm_picture, paramSet.isValidCorrectPar());
		} else {
			if (!keepEllips) {
				setTextOrButtonText(R.id.edittext_SystemParaName, prj.getCoordinateSystemName());
				setGearPicture(R.id.iv_gear_ellipsoid, true);
				setGearPicture(R.id.touying_parm_picture, true);
				setGearPicture(R.id.qi_parm_picture, prj.getTransformation().getUse());
				setGearPicture(R.id.si_parm_picture, prj.getFourParameter().getBUse());
				setGearPicture(R.id.nihe_parm_picture, prj.getHeightFittingParameter().getBUse());
				setGearPicture(R.id.shuzhi_parm_picture, prj.getVerticalBalancingParameter().getBUse());
				setGearPicture(R.id.Geoidal_parm_picture, prj.getGeoidParameter().getBUse());
				setGearPicture(R.id.pinyi_parm_picture, prj.getCorrectParameter().getBUse());
				int rescode = AppHelper.BRAND_COLOR;
				setGearPicture(R.id.ITRF_parm_picture, prj.getItrfParameter().getBUse());
			}
		}
	}
}
