/*
 * Binds four views of the export screen into fields of the given activity when constructed: the
 * data file spinner, the file type spinner, the export name field and the share-after-export
 * checkbox. Each lookup uses ButterKnife's helpers. They throw an error naming the field if source
 * lacks the view id or the view has another type.
 */
package com.bratania.project.dataexport;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class mcProjectFileExportActivity_ViewBinding implements Unbinder {

	public mcProjectFileExportActivity_ViewBinding(mcProjectFileExportActivity target, View source) {
		target.spnDataFile = Utils.castView(
				Utils.findRequiredView(source, R.id.spinner_datafile, "field 'spnDataFile'"), R.id.spinner_datafile,
				"field 'spnDataFile'", Spinner.class);
		target.spnFileType = Utils.castView(Utils.findRequiredView(source, R.id.spinner_filetype, "field 'spnFileType'"),
				R.id.spinner_filetype, "field 'spnFileType'", Spinner.class);
		target.edExportName = Utils.castView(
				Utils.findRequiredView(source, R.id.editText_project_exportname, "field 'edExportName'"), R.id.editText_project_exportname,
				"field 'edExportName'", EditText_new.class);
		target.mCheckboxShareAfterExport = Utils.castView(
				Utils.findRequiredView(source, R.id.checkboxshareafterexport, "field 'mCheckboxShareAfterExport'"), R.id.checkboxshareafterexport,
				"field 'mCheckboxShareAfterExport'", CheckBox.class);
	}

	@Override
	public void unbind() {
	}
}
