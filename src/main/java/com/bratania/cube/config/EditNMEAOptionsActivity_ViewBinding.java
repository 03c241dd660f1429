/*
 * Connects the NMEA options screen to its code. The constructor finds fifteen drop-down spinners
 * and one linear layout by resource id and writes them into the activity's fields. It then finds
 * four buttons and gives each a listener that calls the matching handler on the activity: restore
 * defaults, back, cancel and OK, with back routed to cancel. unbind detaches those four listeners
 * and drops the button references, but leaves the activity's own view fields set.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.LinearLayout;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class EditNMEAOptionsActivity_ViewBinding implements Unbinder {
   /**
    * Only the buttons are kept here, because unbind needs them to remove their listeners; the
    * spinners and the layout are held only by the activity.
    */
   private View buttonRestoreDefaults;
   private View buttonBack;
   private View buttonCancel;
   private View buttonOk;

   /**
    * The activity calls addItemArray and loadFrequency on every one of these spinners, so each
    * field must be assigned here before those calls run, or they would act on null.
    */
   public EditNMEAOptionsActivity_ViewBinding(final EditNMEAOptionsActivity target, View source) {
      target.mSpnGGA = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gga, "field 'mSpnGGA'"),
         R.id.spn_gga,
         "field 'mSpnGGA'",
         GeoDropDownSpinner.class
      );
      target.mSpnGSV = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gsv, "field 'mSpnGSV'"),
         R.id.spn_gsv,
         "field 'mSpnGSV'",
         GeoDropDownSpinner.class
      );
      target.mSpnGSA = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gsa, "field 'mSpnGSA'"),
         R.id.spn_gsa,
         "field 'mSpnGSA'",
         GeoDropDownSpinner.class
      );
      target.mSpnZDA = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_zda, "field 'mSpnZDA'"),
         R.id.spn_zda,
         "field 'mSpnZDA'",
         GeoDropDownSpinner.class
      );
      target.mSpnGST = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gst, "field 'mSpnGST'"),
         R.id.spn_gst,
         "field 'mSpnGST'",
         GeoDropDownSpinner.class
      );
      target.mSpnGLL = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gll, "field 'mSpnGLL'"),
         R.id.spn_gll,
         "field 'mSpnGLL'",
         GeoDropDownSpinner.class
      );
      target.mSpnRMC = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_rmc, "field 'mSpnRMC'"),
         R.id.spn_rmc,
         "field 'mSpnRMC'",
         GeoDropDownSpinner.class
      );
      target.mSpnVTG = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_vtg, "field 'mSpnVTG'"),
         R.id.spn_vtg,
         "field 'mSpnVTG'",
         GeoDropDownSpinner.class
      );
      target.mSpnGEDOP = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gedop, "field 'mSpnGEDOP'"),
         R.id.spn_gedop,
         "field 'mSpnGEDOP'",
         GeoDropDownSpinner.class
      );
      target.mSpnGEREF = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_geref, "field 'mSpnGEREF'"),
         R.id.spn_geref,
         "field 'mSpnGEREF'",
         GeoDropDownSpinner.class
      );
      target.mSpnGESNR = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gesnr, "field 'mSpnGESNR'"),
         R.id.spn_gesnr,
         "field 'mSpnGESNR'",
         GeoDropDownSpinner.class
      );
      target.mSpnGEVCV = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gevcv, "field 'mSpnGEVCV'"),
         R.id.spn_gevcv,
         "field 'mSpnGEVCV'",
         GeoDropDownSpinner.class
      );
      target.mSpnGELBD = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_gelbd, "field 'mSpnGELBD'"),
         R.id.spn_gelbd,
         "field 'mSpnGELBD'",
         GeoDropDownSpinner.class
      );
      target.mSpnSensor = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_sensor, "field 'mSpnSensor'"),
         R.id.spn_sensor,
         "field 'mSpnSensor'",
         GeoDropDownSpinner.class
      );
      target.llNMEAHdt = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.ll_nmea_hdt, "field 'llNMEAHdt'"),
         R.id.ll_nmea_hdt,
         "field 'llNMEAHdt'",
         LinearLayout.class
      );
      // The HDT spinner is stored in its own field, and the activity loads and saves it under the
      // key frq_hdt alongside the other spinners.
      target.mSpnHDT = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.spn_hdt, "field 'mSpnHDT'"),
         R.id.spn_hdt,
         "field 'mSpnHDT'",
         GeoDropDownSpinner.class
      );
      // Each label string names the activity method the listener below invokes; the clicked view
      // passed to doClick is unused because every handler takes no argument.
      this.buttonRestoreDefaults = ViewFinder.findRequiredView(source, R.id.button_restoredefaults, "method 'OnRestoreDefaultsClicked'");
      this.buttonRestoreDefaults.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnRestoreDefaultsClicked();
         }
      });
      this.buttonBack = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
      this.buttonBack.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnBackClicked();
         }
      });
      this.buttonCancel = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
      this.buttonCancel.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnCancelClicked();
         }
      });
      // OK calls OnOkClicked, which in read-only mode only shows a message. Otherwise it saves
      // every spinner choice as a rate, pushes the settings to a connected receiver and finishes.
      this.buttonOk = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
      this.buttonOk.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnOkClicked();
         }
      });
   }

    /**
     * Each field is checked for null before it is cleared, so calling unbind a second time does
     * nothing; once a listener is set to null, clicks on that button no longer reach the activity.
     */
    @Override
    public void unbind() {
        if (buttonRestoreDefaults != null) {
            buttonRestoreDefaults.setOnClickListener(null);
            buttonRestoreDefaults = null;
        }
        if (buttonBack != null) {
            buttonBack.setOnClickListener(null);
            buttonBack = null;
        }
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(null);
            buttonCancel = null;
        }
        if (buttonOk != null) {
            buttonOk.setOnClickListener(null);
            buttonOk = null;
        }
    }
}
