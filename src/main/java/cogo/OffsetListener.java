package cogo;

import com.bratania.base.UnitUtils;

import survey.keypad.ValueCallback;

/**
 * Passes keypad values on in the order onAction reads them: distance, height step, repeat.
 * Repeat stays unconverted.
 */
class OffsetListener extends ValueCallback
{
   final OffsetTool owner;




   OffsetListener(OffsetTool owner)
   {
      this.owner = owner;
   }


   @Override
   public void onCancel()
   {
      owner.onAction(CadTool.Action.eMessageCancel);
   }


   @Override
   public void setValues(double [] values)
   {
      double distance = UnitUtils.fromMeters(values[0]);
      double quota    = UnitUtils.fromMeters(values[1]);
      double repeat   = values[2];

      owner.onAction(CadTool.Action.eMessageOK, distance, quota, repeat);
   }
}
