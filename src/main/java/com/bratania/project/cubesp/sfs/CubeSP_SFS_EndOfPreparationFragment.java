/*
 * Fragment for the end of field preparation: it inflates its layout, binds the to-do button, and
 * opens the localized end-of-preparation PDF when that button is pressed.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.cube.v5.R;

import java.io.File;
import java.util.Locale;

import paths.PathKey;
import paths.PathManager;

public class CubeSP_SFS_EndOfPreparationFragment extends BaseSfsFragment {
	@BindView(R.id.btn_opentodolist)
	Button				btnOpenTodoList;;

    @OnClick
	public void onButtonOpenTodoList()
	{
		// The path is the input folder, then Manuals, the device language code and the file name;
		// with language en it ends in Manuals/en/EndofFieldPreparation.pdf.
		String pdfToOpen = PathManager.getInstance().getPath(PathKey.Folder_Input) +
						   File.separator+"Manuals"+File.separator+ Locale.getDefault().getLanguage()+
						   File.separator+"EndofFieldPreparation.pdf";
		manual.ManualOpener.open(getContext(), pdfToOpen);
	}

	/**
	 * @see Fragment#onCreate(Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		getArguments();
	}

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.cubesp_sfs_fragment_end_of_preparation, container, false);
		// Binding after inflation wires btnOpenTodoList and its click handler to this view.
		ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * @see BaseSfsFragment#consumeBack(boolean)
	 */
	@Override
	public boolean consumeBack( boolean pressed )
	{
		// The back event is reported as consumed whether or not pressed is set.
		return true;
	}
}
