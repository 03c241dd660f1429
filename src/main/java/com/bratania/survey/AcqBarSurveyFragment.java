/*
 * Concrete survey acquisition bar that inflates the fragment_acqbarforsurvey layout. All listener
 * wiring, click handling and label updates come from BaseAcqBarSurveyFragment once the view
 * exists.
 */
package com.bratania.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratania.cube.v5.R;

/**
 * 采点点号，编码，天线高
 */
public class AcqBarSurveyFragment extends BaseAcqBarSurveyFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_acqbarforsurvey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
