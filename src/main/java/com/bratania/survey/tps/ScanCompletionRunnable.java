package com.bratania.survey.tps;

import app.activity.AppHelper;

import com.bratania.cube.v5.R;

/**
 * Clears the owner's scan controller before refreshing the button, so the button offers Start
 * again; the scanned ring stays for the export (OK).
 */
class ScanCompletionRunnable implements Runnable{
	final TSRoboScanPage2Fragment owner;
	final boolean abort;

	ScanCompletionRunnable(TSRoboScanPage2Fragment owner,boolean abort){
		this.owner=owner;
		this.abort=abort;
	}

	@Override
	public void run(){
		owner.scanner=null;
		AppHelper.showMessage(abort?R.string.ts_scanaborted:R.string.ts_scancompleted,false);
		owner.updateButtonText();
	}
}
