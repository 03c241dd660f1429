/*
 * Builds the start screen with a language spinner and an exit button. onCreateView fills the
 * spinner from the languages array, using each locale's array index as its int code. It preselects
 * the entry whose language tag equals the stored currentlanguage setting. The touch callback sets
 * languageTouched, and spinner changes go to a LanguageChangeListener given this fragment.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import app.activity.AppHelper;
import app.survey2.ServiceSettings;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import java.util.Locale;

public class CubeSP_SFS_LoginFragment extends BaseSfsFragment {

	@BindView(R.id.spinner_language)
	GeoDropDownSpinner cbLanguage;
	@BindView(R.id.imgbtn_exit)
	ImageButton mImgbtnExit;

	/**
	 * Reset to false in onCreateView and set to true by OnSelectingLanguage.
	 */
	boolean languageTouched = false;
	/**
	 * The order fixes the int codes: index 0 is German, 1 is English, and so on.
	 */
	final Locale[] languages = new Locale[] {
	        Locale.GERMAN,
	        Locale.ENGLISH,
	        Locale.FRENCH,
	        Locale.ITALIAN,
	        new Locale("es", ""),
	        new Locale("no", ""),
	        new Locale("pl", ""),
	        new Locale("nl", "BE"),
	        new Locale("da", "DK"),
	        new Locale("nl", "NL"),
	        new Locale("ru", ""),
	        new Locale("hu", ""),
	        new Locale("cs", "CZ"),
	        new Locale("sv", ""),
	        new Locale("fi", ""),
	};

	@OnTouch
	public void OnSelectingLanguage() {
		languageTouched = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		applyTemporaryCoordinateSystem();

		View view = inflater.inflate(R.layout.cubesp_sfs_fragment_login, container, false);

		ButterKnife.bind(this, view);

		// The title bar belongs to the host activity and may be absent, so it is hidden only when
		// found.
		View titleLayout = getActivity().findViewById(R.id.ll_titlestep);
		if (titleLayout != null)
			titleLayout.setVisibility(View.GONE);

		languageTouched = false;
		/////////////////////////////////
		/////Setup Language options//////
		/////////////////////////////////
		String currentLanguage = ServiceSettings.getInstance().getString("currentlanguage", "en_EN");

		// If no tag matches, code 1 (English) is chosen and the names are shown in English; the
		// default en_EN never matches, because every tag here uses a hyphen or is a bare language
		// code such as en.
		int targetIntCode = -1;
		for (Locale locale : languages) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (currentLanguage.equals(locale.toLanguageTag()))
					targetIntCode = 0;
			}
		}
		Locale displayLocale = Locale.getDefault();
		if (targetIntCode == -1) {
			targetIntCode = 1;
			displayLocale = Locale.ENGLISH;
		}

		int index = 0;
		for (Locale locale : languages) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (currentLanguage.equals(locale.toLanguageTag()))
					targetIntCode = index;
			}
			// A match overrides the code with that locale's index; for example a stored nl-BE
			// selects index 7, and the names are shown in the device's default language.
			cbLanguage.addIntItem(locale.getDisplayName(displayLocale), index++);
		}

		cbLanguage.selectByIntCode(targetIntCode);
		cbLanguage.setListener(new LanguageChangeListener(this));

		return view;
	}

	@OnClick
	public void onExit() {
		// Does nothing when no main activity is available.
		if (AppHelper.getMainActivity() != null)
			AppHelper.getMainActivity().exitApplication();
	}

	@Override
	public boolean consumeBack(boolean deviceBackKey) {
		return true;
	}
}
