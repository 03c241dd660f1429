/*
 * Abstract base for record bar fragments that show a point name and a GpsPosData fix, with the
 * inflated view kept in rootView.
 */
package com.bratania.survey.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bratania.survey.record.GpsPosData;

public abstract class AbstractRecordPointFragment extends Fragment {

    protected View rootView = null;

    public abstract void setPointName(String string);

    public abstract void showRecord(GpsPosData pos);

}
