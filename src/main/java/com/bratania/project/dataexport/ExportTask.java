/*
 * Runs one export as a long-running progress callback. The run method picks an exporter by the
 * ordinal of the requested format type and hands it the project, target path and options carried
 * in ExportParams. It then reports the outcome to the caller's Handler: 1 means success, 2 means
 * failure with no specific reason, and 99 carries a string resource id in arg1 when an exporter
 * returned a known error. After a successful export, if sharing was requested, the file is passed
 * to ShareFiles before the handler is notified. onComplete, onError and onCancel do nothing, so
 * all reporting goes through the message sent from run.
 */
package com.bratania.project.dataexport;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.importexport.dxf.DxfExportSettings;
import com.bratania.importexport.dxf.DxfExporter;
import com.bratania.importexport.dxf.RecordCursor;
import com.bratania.importexport.pregeo.PregeoExporter;
import com.bratania.importexport.pregeo.PregeoHeaderInfo;
import com.bratania.project.cubesp.drg.DredgeDxfImporter;
import com.bratania.survey.cubesp.CustomizationManager;

import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.License;
import app.project.MainController;
import selvolin.DolHtmlExporter;
import app.export.BackupExporter;
import export2.PointExporter;
import survey.export.PointScriptExporter;
import records.RecordPointImporter;
import app.export2.JobExportSettings;
import app.export2.RtkReportWriter;
import share.ShareFiles;
import project.store.ExportFormat;
import project.store.PointDatabase;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.io.File;
import java.util.ArrayList;

public final class ExportTask extends LongOpDialog.ProgressCallback {

	/**
	 * The caller fills this mutable holder before building the task. Which fields matter depends
	 * on the format: payload must hold whatever type the chosen case casts to, such as an export3
	 * ExportConfig for ordinal 1, PregeoHeaderInfo for 17, JobExportSettings for 18 and
	 * DxfExportSettings for 19.
	 */
	public static final class ExportParams {
		public PointDatabase 			project;
		public GeoBaseActivity			activity;
		public ExportFormatType 		formatType;
		public AngleFormat 			angleFormat;
		public String 					filePath;
		public String					dataSource;
		public ExportFormat 			options;
		public ArrayList<ExportFormatField> 	pointList;
		public Handler					handler;
		public boolean 				useDegrees;
		public boolean					shareAfterExport;
		public Object					payload;
	}

	private final ExportParams params;

	public ExportTask(ExportParams params) {
		this.params = params;
	}

	@Override
	public void onComplete() {}

	@Override
	public void onError() {}


	public void onCancel() {}

	@Override
	public void run() {
		// A case that sets neither value, for example because its payload is null, leaves result
		// false and msgId at -1, and that pair produces the plain failure message 2.
		boolean result = false;
		int msgId = -1;

		// Cases are ExportFormatType ordinals.
		switch (params.formatType.ordinal()) {
			case 1:
				// Ordinal 1 exports only when options are present and payload has the expected
				// config type; otherwise result stays false.
				if (params.options != null && params.payload instanceof export3.PointExporter.ExportConfig) {
					result = export3.PointExporter.exportPoints(params.activity, params.project.getDatabase(), params.filePath, params.options, "UTF-8", (export3.PointExporter.ExportConfig) params.payload);
				}
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 10:
			case 12:
			case 14:
			case 22:
			case 23:
			case 26:
				PointExporter pe;
				pe = new PointExporter(params.project, params.formatType);

				// The angle format defaults to DMS. Ordinal 3 uses the caller's angleFormat only
				// when License.isVersionAtLeast(5) holds, and ordinal 23 forces decimal degrees
				// and passes useDegrees to setCorrectPoints.
				AngleFormat type = AngleFormat.DMS;
				switch(params.formatType.ordinal()) {
					case 3:
						if(License.isVersionAtLeast(5))
							type = params.angleFormat;
						break;
					case 23:
						type = AngleFormat.DEG;
						pe.setCorrectPoints(params.useDegrees);
						break;
				}
				pe.setAngleFormat(type);

				result = pe.exportFile(params.filePath, "UTF-8");
				break;

			case 4:
			case 8:
			case 11:
				// Ordinals 4, 8 and 11 share one DXF exporter, which receives the format type to
				// tell them apart.
				app.dxf2.DxfExporter dei = new app.dxf2.DxfExporter("UTF-8");
				result = dei.exportDxf(params.activity.getApplicationContext(), params.project.getDatabase(), params.filePath, params.formatType);
				break;

			case 5:
				RecordPointImporter recordPointExport = new RecordPointImporter("UTF-8");
				result = recordPointExport.importRecords(params.activity.getApplicationContext(), params.project.getDatabase(), params.filePath);
				break;

			case 20:
				app.dataio.PointExporter ptExport = new app.dataio.PointExporter("UTF-8");
				result = ptExport.exportPoints(params.activity.getApplicationContext(), params.project.getDatabase(), params.filePath);
				break;
			case 21:
			case 24:
				// Ordinals 21 and 24 always report failure without an error text.
				result = false;
				break;
			case 17:
				// A null payload skips the export, so the caller receives message 2 rather than an
				// error text.
				Object obj = params.payload;
				if (obj == null) {
					break;
				} else {
					PregeoHeaderInfo info = (PregeoHeaderInfo) obj;
					PregeoExporter exporter = new PregeoExporter(params.project);
					int code = exporter.exportFile(params.activity, params.filePath, info);
					// Only a return code of 1 counts as success. Any other code is mapped through
					// AntennaCodes.ordinalOf: for example, ordinal 3 selects the no-GNSS-bases
					// text, and any ordinal not listed falls back to the internal-error text.
					result = code == 1;
					if (!result) {
						switch (AntennaCodes.ordinalOf(code)) {
							case 1:
								msgId = R.string.error_genericioerror;
								break;
							case 3:
								msgId = R.string.pregeo_export_err_nognssbases;
								break;
							case 4:
								msgId = R.string.pregeo_export_err_nognsspoints;
								break;
							default:
								msgId = R.string.pregeo_export_err_internal;
								break;
						}
					}
				}
				break;
			case 18: {
				obj = params.payload;
				if (obj == null) {
					break;
				} else {
					JobExportSettings settings = (JobExportSettings) obj;
					RtkReportWriter writer = new RtkReportWriter(params.project);
					// The writer receives this task as its progress callback over the range 0 to
					// 100.
					result = writer.export(params.activity, params.filePath, settings, this, 0, 100);
					break;
				}
			}
			case 19:
				obj = params.payload;
				if (obj == null) {
					break;
				} else {
					DxfExportSettings dxfSettings = (DxfExportSettings) obj;
					RecordCursor points;
					// The dredge record source replaces the plain RecordCursor only when
					// License.isExpired() is true and the customization code matches STD-DREDGE.
					if (
						License.isExpired() &&
						CustomizationManager.getInstance().matchesCode("STD-DREDGE")
					)
						points = new DredgeDxfImporter(params.project);
					else
						points = new RecordCursor(params.project);
					DxfExporter dxfExporter = new DxfExporter(params.activity, MainController.getInstance());
					result = dxfExporter.exportFile(params.filePath, dxfSettings, points);
					break;
				}
			case 28:
				// A backup archive is written only when License.isExpired() is true.
				// sharingEnabled is a static field, so it is set from this request before each
				// archive is created.
				if (License.isExpired()) {
					BackupExporter.sharingEnabled = params.shareAfterExport;
					result = BackupExporter.createBackupArchive(params.formatType, params.filePath, "UTF-8");
				}
				break;
			case 27:
				// Ordinal 27 chooses one of two Teltanex exporters by license checks; when neither
				// check holds, result stays false.
				if (License.isExpired()) {
					result = app.export.TeltanexExporter.exportTeltanex(params.dataSource, params.formatType, params.filePath, "UTF-8");
				}
				else if (License.isAtLeastVersion(License.versionTwo)) {
					result = app.export.teltanex.TeltanexExporter.exportReport(params.activity, params.dataSource, params.formatType, params.filePath, "UTF-8");
				}
				break;
			case 25:
				result = PointScriptExporter.exportPoints(params.project.getDatabase(), params.filePath, "UTF-8");
				break;
			// Ordinals without their own case, such as 0, 13 and 15, fall back to a point export
			// in SURVEY_NEH format. Placing this label before cases 9 and 16 does not change which
			// case matches.
			default:
				pe = new PointExporter(params.project, ExportFormatType.FormatType_SURVEY_NEH);
				result = pe.exportFile(params.filePath, "UTF-8");
				break;
			case 9:
				app.gpx.PointExporter pointExporter = new app.gpx.PointExporter(params.project);
				result = pointExporter.exportFile(params.filePath);
				break;
			case 16:
				DolHtmlExporter dolExporter = new DolHtmlExporter("UTF-8");
				result = dolExporter.exportSelvoLin(params.activity, params.project.getDatabase(), params.filePath);
				break;
		}

		// On success, or on failure with no message id, the handler gets 1 or 2. A failure that
		// carries a message id gets 99 instead. Sharing happens only after a successful export.
		if (result || msgId == -1) {
			if (result && params.shareAfterExport) {
				// The share subject is the formatted app-specific subject text followed by the
				// exported file's name.
				String topic = StringFormat.format(params.activity.getString(R.string.subject_sharingacubeaexpfile), AppHelper.getAppSuffix()) + " - "
						+ new File(params.filePath).getName();

				Context context = AppHelper.getAppContext();
				String authority = "com.bratania.cube.v5.provider";
				ShareFiles.share(new ShareFiles.ShareParams(context, authority, topic, params.filePath, false));
			}
			params.handler.sendEmptyMessage(result ? 1 : 2);
		} else {
			Message msg = new Message();
			msg.what = 99;
			msg.arg1 = msgId;
			params.handler.sendMessage(msg);
		}
	}
}
