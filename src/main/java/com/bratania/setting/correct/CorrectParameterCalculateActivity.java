/*
 * Menu screen that opens the base-point correction, mark-point correction or current-parameter
 * screens, each with an empty extras bundle, and closes on the close button. Clicks reach the
 * annotated methods through CorrectParameterCalculateActivity_ViewBinding. Once the layout is set
 * up, the base-point button is disabled whenever SolutionManager reports no reference station.
 */
package com.bratania.setting.correct;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.v5.R;
import gnss.solution.SolutionManager;

public class CorrectParameterCalculateActivity extends ActivityWithTopDeviceBar {

  @OnClick(R.id.button_jiaozun_jizhan)
  void OnBtnCorrectForBasePtClicked(){
    Intent intent = new Intent(this, CorrectForBasePointActivity.class);
    Bundle extras = new Bundle();
    intent.putExtras(extras);
    startActivity(intent);
  }

  @OnClick(R.id.button_jiaozhun_markpoint)
  void OnBtnCorrectForMarkPtClicked(){
    Intent intent = new Intent(this, CorrectForMarkPointActivity.class);
    Bundle extras = new Bundle();
    intent.putExtras(extras);
    startActivity(intent);
  }

  @OnClick(R.id.button_show_parm)
  void OnBtnShowCurrParamsClicked(){
    Intent intent = new Intent(this, CorrectParmeterShowActivity.class);
    Bundle extras = new Bundle();
    intent.putExtras(extras);
    startActivity(intent);
  }

  @OnClick(R.id.button_jiaozhun_close1)
  void OnBtnCloseClicked(){ finish();}

  @Override
  protected void initContent() {
        finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    layoutResId = R.layout.jiaozun_cezhan;
    readOnly = false;
    showPopup = true;
    super.onCreate(savedInstanceState);
    SolutionManager mgr = SolutionManager.getInstance();
    // A non-null reference station returns early and leaves the base-point button enabled.
    if (!(mgr.getReferenceStationLocked() == null)) return;
    setViewEnabledIfFound(R.id.button_jiaozun_jizhan, false);
  }
}
