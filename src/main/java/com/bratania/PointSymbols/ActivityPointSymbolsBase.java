/*
 * Wraps Android AlertDialog for the point-symbol screens: a Yes/No confirm dialog and a one-button
 * message dialog, both using this activity as their button listener. Each show call first stores
 * the message string id in pendingAction. A positive click dismisses the dialog and passes that id
 * to onDialogAction, which subclasses override to act on it.
 */
package com.bratania.PointSymbols;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

public class ActivityPointSymbolsBase extends GeoBaseActivity implements android.content.DialogInterface.OnClickListener {
	/**
	 * Message string id of the dialog shown most recently; 0 until any dialog has been shown.
	 */
	int pendingAction = 0;
	
	protected void showConfirmDialog(int icon, int title, int msg) {
		pendingAction = msg;
		String titleTxt = getString(title);
		String msgTxt = getString(msg);
        AlertDialog dialog = new AlertDialog.Builder(this)
        				.setIcon(icon)
        				.setTitle(titleTxt)
        				.setMessage(msgTxt)
        				.setPositiveButton(R.string.button_yes, this)
        				.setNegativeButton(R.string.button_no, this)
        				.create();
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The OK button of a message dialog is also the positive button, so acknowledging a plain
        // message also reaches onDialogAction with that message's id. Overrides must ignore ids
        // they do not handle.
        if(which == DialogInterface.BUTTON_POSITIVE)
        	onDialogAction(pendingAction);
	}

	protected void showMessageDialog(int icon, int title, int msg) {
		pendingAction = msg;
		String titleTxt = getString(title);
		String msgTxt = getString(msg);
		showDialog(icon, titleTxt, msgTxt);
	}

	protected void showFormattedMessageDialog(int icon, int title, int msg, String a) {
		pendingAction = msg;
		String titleTxt = getString(title);
		String msgTxt = getString(msg, a);
		showDialog(icon, titleTxt, msgTxt);
	}

	protected void showDialog(int icon, String titleTxt, String msgTxt){
        AlertDialog dialog = new AlertDialog.Builder(this)
        				.setIcon(icon)
        				.setTitle(titleTxt)
        				.setMessage(msgTxt)
        				.setPositiveButton(R.string.button_ok, this)
        				.create();
		dialog.show();
	}
	
	protected void onDialogAction(int agentCode) {
		
	}
	
}
