/*
 * Abstract base for fragments that show a point name and a DataStore record, with the inflated
 * view kept in rootView.
 */
package com.bratania.survey.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.store.DataStore;

public abstract class AbstractPointFragment extends Fragment {

    protected View rootView = null;

    public abstract void setPointName(String string);

    public abstract void showRecord(DataStore pos);

}
