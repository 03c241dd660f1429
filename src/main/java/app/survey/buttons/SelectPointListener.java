/*
 * Handles the two select-point buttons of the survey screen and keeps their images in step with
 * the draw panel and StakeCalculator2. When License.isExpired() is false, a click toggles the draw
 * panel's SelectPoint touch mode. When it is true, a click opens SelectPtOnCADViewActivity and
 * loads the chosen point into StakeCalculator2, or resets the calculator, depending on a service
 * setting and the current mode. The activity is held weakly, and each method returns when it is
 * gone.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.DrawPanelViewBase.TouchAction;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.teltanex.StakeCalculator2;
import app.activity.License;
import app.map.overlay.ScreenProjection;
import app.refs.GlobalObjRefsMgr;
import app.survey2.ServiceSettings;

import java.lang.ref.WeakReference;

/**
 * Csmandla l'apetura della visualizzazione CADVIEW per la selezione punti usati in teltanex
 */
public class SelectPointListener implements View.OnClickListener {
	
	private WeakReference<BaseSurveyActivity> activityRef;
	
	public SelectPointListener(BaseSurveyActivity surveyActivity){
		activityRef = new WeakReference<BaseSurveyActivity>(surveyActivity);
	}
	
	public void updateButtons(){
		BaseSurveyActivity activity = activityRef.get();
		if (activity == null)
			return;
		
		DrawPanelViewBase drawPanel = activity.getDrawPanel();
		TouchAction mode = drawPanel.getMode();
		
		for (int i = 0; i < 2; i++) {
			// Both button ids get identical treatment, so they always show the same image.
			ImageButton btn = (ImageButton) activity.findViewById((i == 0) ? R.id.btn_selptfromcad : R.id.btn_selptfromcad2);
			if (btn != null){
				// Highlighted in SelectPoint mode, or with an expired license once
				// StakeCalculator2 holds a selected point.
				if (mode == TouchAction.SelectPoint || (License.isExpired() && StakeCalculator2.getInstance().hasSelectedPoint())) {
					btn.setImageResource(R.drawable.ptfromscreen_selected);
				} else {
					btn.setImageResource(R.drawable.ptfromscreen_normal);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		final TouchAction action = TouchAction.NoAction;
		final BaseSurveyActivity activity = activityRef.get();
		if (activity == null)
			return ;
		
		ImageButton btn = (ImageButton)v;
		
		final DrawPanelViewBase drawPanel = activity.getDrawPanel();
		
		switch (v.getId()) {
		case R.id.btn_selptfromcad:
		case R.id.btn_selptfromcad2:
			{
				TouchAction desiredMode = drawPanel.getMode();
				// With a valid license the click toggles SelectPoint on or off, and the toast
				// appears only when setAction accepted entering the mode.
				if (License.isExpired()==false){//sono in full
					
					TouchAction targetMode = TouchAction.SelectPoint;
					if (desiredMode == targetMode){
						desiredMode = action;
					}else{
						desiredMode = targetMode;
					}
					if (drawPanel.setAction(desiredMode, activity) == desiredMode && desiredMode == targetMode){
						activity.showToastResource(R.string.clicktoselectpointenabled, 0, true);
					}
				}else{//sono in demo
					
					// The picker opens when the forcefreeselinstkout setting is "yes" or the panel
					// is idle. Otherwise the click clears the calculator's point and returns the
					// panel to NoAction.
					if (ServiceSettings.getInstance().getString("forcefreeselinstkout","").equals("yes") || desiredMode == action) {
						SelectPtOnCADViewActivity.SelectOptions options = new SelectPtOnCADViewActivity.SelectOptions();
						options.hidePtList = false;
						// Staked points are selectable only when addagainstakeout is exactly
						// "yes"; an absent setting defaults to "" and disables it.
						options.stkPtSelectable = ServiceSettings.getInstance().getString("addagainstakeout", "").equals("yes");
						options.title = activity.getString(R.string.cadviewtitle_selectanotstakedpoint);
						// Both projections are read from the global store, and the picker's centre
						// is copied from the survey view so the CAD view opens on the same spot.
						ScreenProjection pckSmc = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get("pcksmc");
						ScreenProjection srvSmc = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get("srvsmc");
						//scorro lo stesso punto di mira
						pckSmc.setCenter(srvSmc.getCenter());
						SelectPtOnCADViewActivity.startWithOptions(activity, 5, options, new ActivityResultHandler() {
							
							@Override
							public void onOkResult(Intent data) {
								// Only a positive point id is loaded; a missing extra returns the
								// -1 default and is ignored.
								if (data!=null)
									if (data.getLongExtra("lng_point_id", -1)>0){
										
										//sostituisco il punto attivo di StakeCalculator2 con quello selezionato
										StakeCalculator2.getInstance().loadSelectedPoint(data.getLongExtra("lng_point_id", -1));
										
										drawPanel.setAction(action, activity);//permette il refresh del drawPanel
										
									}
							}
						});
					} else {
						//Se no si ripresenta alla modalita normale
						StakeCalculator2.getInstance().reset();
						drawPanel.setAction(action, activity);//permette il refresh del drawPanel
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
