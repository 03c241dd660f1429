/*
 * Applies one measurement to LeicaDistoMeasureActivity on the UI thread, unless the activity is
 * destroyed. A raw type of 2 shows a failure toast and a type of 1 is ignored. Any other
 * measurement is prepended and selected, then the list is refreshed and scrolled to the top.
 */
package com.bratania.survey.disto;

import app.activity.AppHelper;

import com.bratania.cube.v5.R;

class ShowMeasureRunnable implements Runnable {
    final DistoManager2.DistoMeasure measure;
    final LeicaDistoMeasureActivity  activity;

    ShowMeasureRunnable(LeicaDistoMeasureActivity activity, DistoManager2.DistoMeasure measure) {
        super();
        this.activity = activity;
        this.measure = measure;
    }

    @Override
    public void run() {
        try {
            if(!this.activity.isDestroyed()) {
                // This compares the raw type field, not the AntennaCodes.typeCode value the
                // activity uses.
                if(this.measure.type == 2){
                    AppHelper.showToastResource(R.string.distomeasure_measurefailed);
                } else if (this.measure.type != 1) {
                    // Index 0 keeps the newest on top, which setSelection(0) then scrolls to.
                    this.activity.measures.add(0, this.measure);

                    //Always select it here
                    this.activity.selectedMeasure = this.measure;

                    this.activity.runOnUiThread(new MeasureRefreshTask(this.activity));
                    this.activity.measureList.setSelection(0);
                    this.activity.updateOkButton();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
