/*
 * Job that saves the scan to its file, exports the scan points to DXF, then reports the outcome on
 * the scan activity. run does both steps, each in its own try, so a failure in the first does not
 * skip the second. onComplete reads the two flags that run left behind.
 */
package com.bratania.survey.tps;

import android.widget.Toast;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.importexport.dxf.DxfExporter2;
import com.bratania.importexport.dxf.DxfSettings;

import text.StringFormat;

import java.util.Locale;

class ScanExportTask extends LongOpDialog.ProgressCallback
{
	final TSRoboScanActivity activity;
	final TpsFileWriter saver;
	final DxfExporter2 dxfWriter;
	final String filePath;
	final ScanRing scanTable;
	final DxfSettings dxfOptions;
	final String displayName;

	/**
	 * Both start false, so an onComplete without a finished run reports failure.
	 */
	boolean dataSaved = false;
	boolean exportOk = false;

	ScanExportTask(final TSRoboScanActivity activity, final TpsFileWriter saver, final DxfExporter2 dxfWriter, final String filePath, final ScanRing scanTable, final DxfSettings dxfOptions, final String displayName)
	{
		this.activity = activity;
		this.saver = saver;
		this.dxfWriter = dxfWriter;
		this.filePath = filePath;
		this.scanTable = scanTable;
		this.dxfOptions = dxfOptions;
		this.displayName = displayName;
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onComplete()
	{
		// Only when both steps succeeded is the saved-name toast shown and the activity finished
		// with a result; otherwise the export-failed toast is shown and the activity stays open.
		if (this.dataSaved && this.exportOk)
		{
			final String message = StringFormat.formatWithLocale(Locale.ENGLISH, this.activity.getString(R.string.ts_scansaved), this.displayName);
			this.activity.showToastString(message, Toast.LENGTH_SHORT, true, true);
			TSRoboScanActivity.finishWithResult(this.activity);
		}
		else
		{
			this.activity.showToastResourceAutoLength(R.string.toast_export_failed, Toast.LENGTH_SHORT, true, false);
		}
	}

	@Override
	public void run()
	{
		try
		{
			this.dataSaved = this.saver.writeFile();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			this.dataSaved = false;
		}

		try
		{
			this.exportOk = this.dxfWriter.exportPoints(this.filePath, this.scanTable, this.dxfOptions);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			this.exportOk = false;
		}
	}

	@Override
	public void onError()
	{
		// do nothing
	}
}
