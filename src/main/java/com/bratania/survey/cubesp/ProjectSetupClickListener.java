/*
 * Routes taps on the decrement and increment buttons of the project setup screen to the matching
 * handler on the owning activity. One instance can serve every such button, because the view id
 * picks the handler.
 */
package com.bratania.survey.cubesp;

import android.view.View;

import com.bratania.cube.v5.R;

class ProjectSetupClickListener implements View.OnClickListener {

   /**
    * The activity whose handlers are called; it is set once by the constructor.
    */
   final CubeSP_ProjectSetupActivity_StxStd activity;

   ProjectSetupClickListener(CubeSP_ProjectSetupActivity_StxStd activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // Each Dec/Inc pair covers one setting: the XY, Z, direction and inclination tolerances, the
      // maximum auto-position distance, row offset and spacing, and item spacing and offset. Ids
      // not listed here are ignored, so a new button needs its own case.
      switch (view.getId()) {
         case R.id.btnDecTollXY:
            this.activity.OnBtnDecStkTollXY();
            break;

         case R.id.btnIncTollXY:
            this.activity.OnBtnIncStkTollXY();
            break;

         case R.id.btnDecTollZ:
            this.activity.OnBtnDecStkTollZ();
            break;

         case R.id.btnIncTollZ:
            this.activity.OnBtnIncStkTollZ();
            break;

         case R.id.btnDecTollDirDeg:
            this.activity.OnBtnDecStkTollDirDeg();
            break;

         case R.id.btnIncTollDirDeg:
            this.activity.OnBtnIncStkTollDirDeg();
            break;

         case R.id.btnDecTollInclDeg:
            this.activity.OnBtnDecStkTollInclDeg();
            break;

         case R.id.btnIncTollInclDeg:
            this.activity.OnBtnIncStkTollInclDeg();
            break;

         case R.id.btnDecMaxAutoPosDist:
            this.activity.OnBtnDecMaxAutoPosDist();
            break;

         case R.id.btnIncMaxAutoPosDist:
            this.activity.OnBtnIncMaxAutoPosDist();
            break;

         case R.id.btnDecRowOffset:
            this.activity.OnBtnDecRowOffsetClicked();
            break;

         case R.id.btnIncRowOffset:
            this.activity.OnBtnIncRowOffsetClicked();
            break;

         case R.id.btnDecRowSpacing:
            this.activity.OnBtnDecRowSpacingClicked();
            break;

         case R.id.btnIncRowSpacing:
            this.activity.OnBtnIncRowSpacingClicked();
            break;

         case R.id.btnDecItemSpacing:
            this.activity.OnBtnDecItemSpacingClicked();
            break;

         case R.id.btnIncItemSpacing:
            this.activity.OnBtnIncItemSpacingClicked();
            break;

         case R.id.btnDecItemOffset:
            this.activity.OnBtnDecItemOffsetClicked();
            break;

         case R.id.btnIncItemOffset:
            this.activity.OnBtnIncItemOffsetClicked();
            break;

         default:
            break;
      }
   }

}
