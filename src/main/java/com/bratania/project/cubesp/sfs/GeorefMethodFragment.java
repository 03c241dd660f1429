/*
 * Lets the user pick one of three georeferencing methods with radio buttons and reports the
 * checked one as a GeorefMethod, whose codes are the buttons' view IDs. onCreateView stores the
 * radio group that getGeorefMethod later reads.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.files.CodedEnum;

import butterknife.ButterKnife;

import com.bratania.cube.v5.R;

public class GeorefMethodFragment extends BaseSfsFragment
{
	public enum GeorefMethod implements CodedEnum
	{
		GEOREF_METHOD_THREEPOINTS(R.id.radioButton1),
		GEOREF_METHOD_ONELINEONEPOINT(R.id.radioButton2),
		GEOREF_METHOD_TWOLINES(R.id.radioButton3),
		GEOREF_METHOD_WRONG(-1);

		/**
		 * Cached once, because values() builds a new array on every call.
		 */
		private static final GeorefMethod[] VALUES = GeorefMethod.values();

		public static GeorefMethod fromCode(int code) {
			for (GeorefMethod t : VALUES) {
				if (t.code == code) {
					return t;
				}
			}

			// An ID that matches no button, such as one from another layout, ends here.
			return GEOREF_METHOD_WRONG;
		}

		private final int code;

		GeorefMethod(int code) {
			this.code = code;
		}

		@Override
		public int getCode() {
			return code;
		}

	}

	public GeorefMethod getGeorefMethod(){
		GeorefMethod georefMethod = GeorefMethod.GEOREF_METHOD_WRONG;

		// Before onCreateView runs, the group is null and the result stays GEOREF_METHOD_WRONG;
		// with nothing checked the ID is -1, which matches that same constant.
		if(radioGroup != null){
			int id = radioGroup.getCheckedRadioButtonId();
			georefMethod = GeorefMethod.fromCode(id);
		}

		return georefMethod;
	}

	private RadioGroup radioGroup;


	public GeorefMethodFragment()
	{

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cubesp_sfs_fragment_georef_method, container, false);
		ButterKnife.bind(this, view);

		if(view != null){
			radioGroup = (RadioGroup)view.findViewById(R.id.radiogroup_georefmethods);
		}

		return view;
	}

	@Override
	public boolean consumeBack(boolean isLogin)
	{
		return true;
	}

}
