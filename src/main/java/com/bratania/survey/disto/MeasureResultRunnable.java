/*
 * Applies one MeasureResult to MileseeyDistoMeasureActivity. Status 2 shows a failure toast and
 * status 1 is ignored. Any other status, such as 3 from DistoManager3, is put at the top of the
 * list, selected, and enables the OK button.
 */
package com.bratania.survey.disto;

import app.activity.AppHelper;

import com.bratania.cube.v5.R;

class MeasureResultRunnable implements Runnable
{
    final MileseeyDistoMeasureActivity activity;
    final DistoManager3.MeasureResult result;

    MeasureResultRunnable(MileseeyDistoMeasureActivity activity, DistoManager3.MeasureResult result)
    {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run()
    {
        switch (result.status)
        {
            case 2: // Measurement failed
                AppHelper.showToastResource(R.string.distomeasure_measurefailed);
                break;
            case 1: // Ignored
                break;
            default:
                // Add it to list
                activity.measurements.add(0, result);
                // Select the new item
                activity.selectedMeasurement = result;
                // Update adapter
                activity.runOnUiThread(new NotifyAdapterRunnable(activity));
                // Select first item in the list
                activity.listView.setSelection(0);
                // Enable ok button
                activity.updateOkButton();
                break;
        }
    }
};
