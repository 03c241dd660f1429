package com.bratania.cube.config;

import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.setting.NmeaConfig;
import app.activity.AppHelper;
import app.activity.License;
import gnss.receiver.DeviceManager;

/**
 * Class that manages the configuration of the frequency of the different NMEA sentences.
 */

public class EditNMEAOptionsActivity extends GeoBaseActivity
{
  // Frequencies and labels list
  private static int[] FREQUENCY_CODES = {-50,-20,-10,-5,0,1,2,5,10,20,50};
  /**
   * Parallel to FREQUENCY_CODES, with the same length and order, because one spinner position
   * indexes both arrays.
   */
  private static String[] FREQUENCY_LABELS = {"50s","20s","10s","5s","Off","1Hz","2Hz","5Hz","10Hz","20Hz","50Hz"};

  /**
   * Set true only in onCreate, when the license has expired and the intent asks for read-only. OK
   * then refuses to save.
   */
  private boolean readOnly = false;

  private final NmeaConfig nmeaConfig = NmeaConfig.getInstance();

  @BindView(R.id.spn_gga) GeoDropDownSpinner mSpnGGA;
  @BindView(R.id.spn_gsv) GeoDropDownSpinner mSpnGSV;
  @BindView(R.id.spn_gsa) GeoDropDownSpinner mSpnGSA;
  @BindView(R.id.spn_zda) GeoDropDownSpinner mSpnZDA;
  @BindView(R.id.spn_gst) GeoDropDownSpinner mSpnGST;
  @BindView(R.id.spn_gll) GeoDropDownSpinner mSpnGLL;
  @BindView(R.id.spn_rmc) GeoDropDownSpinner mSpnRMC;
  @BindView(R.id.spn_vtg) GeoDropDownSpinner mSpnVTG;
  @BindView(R.id.spn_gedop) GeoDropDownSpinner mSpnGEDOP;
  @BindView(R.id.spn_geref) GeoDropDownSpinner mSpnGEREF;
  @BindView(R.id.spn_gesnr) GeoDropDownSpinner mSpnGESNR;
  @BindView(R.id.spn_gevcv) GeoDropDownSpinner mSpnGEVCV;
  @BindView(R.id.spn_gelbd) GeoDropDownSpinner mSpnGELBD;
  @BindView(R.id.spn_sensor) GeoDropDownSpinner mSpnSensor;
  @BindView(R.id.ll_nmea_hdt) LinearLayout llNMEAHdt;
  @BindView(R.id.spn_hdt) GeoDropDownSpinner mSpnHDT;

  /**
   * Method to save a NMEA sentence frequency value for given spinner control and corresponding
   * config option key value.
   * @param spinner spinner control that holds the frequency value.
   * @param frqKey configuration key for that frequency value.
   */
  private void saveFrequency(GeoDropDownSpinner spinner, String frqKey)
  {
    // The selected code is used as an index into FREQUENCY_CODES. An out-of-range index leaves the
    // stored value unchanged.
    int index = spinner.getSelectedCodeInt();
    if (index>=0 && index<FREQUENCY_CODES.length)
    {
      int frq = FREQUENCY_CODES[index];// positive: rate in Hz, negative: period in seconds
      // Examples: index 7 (5 Hz) stores 5000, index 3 (5 s) stores 1000/5 = 200, index 0 (50 s)
      // stores 20, and Off stores 0.
      if (frq>=0) frq*=1000;// rate in mHz
      else frq = 1000/(-frq);// period converted to a rate in mHz
      nmeaConfig.setInt(frqKey,frq);
    }
  }

  /**
   * Method to load a NMEA sentence frequency value for given spinner control and corresponding
   * config option key value.
   * @param spinner spinner control that holds the frequency value.
   * @param frqKey configuration key for that frequency value.
   */
  private void loadFrequency(GeoDropDownSpinner spinner, String frqKey)
  {
    int frq = nmeaConfig.getInt(frqKey, 1000);// rate in mHz, 1Hz when not stored

    // Rates in Hz (1, 2, 5, 10, 20, 50 Hz)
    int frqInHz =(int)Math.floor((double)frq/1000.0d+0.5d);

    // Periods in seconds (5, 10, 20, 50 secs)
    int invFrequency;
    // Any rate below 500 mHz rounds frqInHz to 0, so the rounded period tells slow rates apart
    // from Off. For example, 200 gives frqInHz 0 and invFrequency 5.
    if (frq==0) invFrequency = 0;
    else invFrequency = (int)Math.floor((1000.0d/(double)frq)+0.5d);// 0=no frequency (off)

    // Retrieve the position
    int position = -1;
    // Negative codes come before 0 in the table, so 200 mHz matches -5 (index 3) before frqInHz 0
    // can match Off. A stored 0 has invFrequency 0 and matches only Off.
    for (int i=0; i<FREQUENCY_CODES.length; i++)
    {
      if (FREQUENCY_CODES[i]==frqInHz ||
          (invFrequency>0 && FREQUENCY_CODES[i]==-invFrequency))
      {
        position = i;
        break;
      }
    }
    // A stored rate with no entry falls back to 1 Hz. For example, 3000 gives frqInHz 3, and its
    // inverse rounds to 0.
    if (position<0) position = 5;// default to 1Hz

    spinner.selectPosition(position);// Update the spinner selector accordingly
  }

  /**
   * Load the frequency values for all NMEA sentences recorded in the configuration file.
   */
  private void loadFrequencies()
  {
    // Load the spinner sentence content according to the stored settings
    loadFrequency(mSpnGGA,"frq_gga");
    loadFrequency(mSpnHDT,"frq_hdt");
    loadFrequency(mSpnGSV,"frq_gsv");
    loadFrequency(mSpnGSA,"frq_gsa");
    loadFrequency(mSpnZDA,"frq_zda");
    loadFrequency(mSpnGST,"frq_gst");
    loadFrequency(mSpnGLL,"frq_gll");
    loadFrequency(mSpnRMC,"frq_rmc");
    loadFrequency(mSpnVTG,"frq_vtg");
    loadFrequency(mSpnGEDOP,"frq_gedop");
    loadFrequency(mSpnGEREF,"frq_geref");
    loadFrequency(mSpnGESNR,"frq_gesnr");
    loadFrequency(mSpnGEVCV,"frq_gevcv");
    loadFrequency(mSpnGELBD,"frq_gelbd");
    loadFrequency(mSpnSensor,"frq_sensor");
  }

  /**
   * Back behaves exactly like Cancel.
   */
  @OnClick void OnBackClicked() { OnCancelClicked(); }

  @OnClick void OnCancelClicked()
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  @OnClick void OnOkClicked()
  {
    // Read-only mode returns before anything is written to the config or sent to the receiver.
    if (readOnly)
    {
      showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
      return;
    }

    // Save the frequency for every sentence
    saveFrequency(mSpnGGA,"frq_gga");
    saveFrequency(mSpnHDT,"frq_hdt");
    saveFrequency(mSpnGSV,"frq_gsv");
    saveFrequency(mSpnGSA,"frq_gsa");
    saveFrequency(mSpnZDA,"frq_zda");
    saveFrequency(mSpnGST,"frq_gst");
    saveFrequency(mSpnGLL,"frq_gll");
    saveFrequency(mSpnRMC,"frq_rmc");
    saveFrequency(mSpnVTG,"frq_vtg");
    saveFrequency(mSpnGEDOP,"frq_gedop");
    saveFrequency(mSpnGEREF,"frq_geref");
    saveFrequency(mSpnGESNR,"frq_gesnr");
    saveFrequency(mSpnGEVCV,"frq_gevcv");
    saveFrequency(mSpnGELBD,"frq_gelbd");
    saveFrequency(mSpnSensor,"frq_sensor");

    nmeaConfig.save(false);

    // Configure the frequency changes if receiver is on
    DeviceManager device = DeviceManager.getInstance();
    // The connection is checked again inside the runnable because it can drop before the posted
    // task runs.
    if (device.isConnected()) AppHelper.runOnMainThread(new Runnable() {
      public void run() {
        DeviceManager device = DeviceManager.getInstance();
        if (device.isConnected()) device.applyNmeaSettings();
      }
    });

    setResult(RESULT_OK);
    finish();
  }

  @OnClick void OnRestoreDefaultsClicked()
  {
    // The spinners are reloaded afterwards so the screen shows the reset values.
    nmeaConfig.setDefaults();
    // Load the spinner sentence content according to the stored settings
    loadFrequencies();
  }

  /** Initialization **/
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_editnmeaoptions);
    // Binding must come before any use of the spinner fields below.
    ButterKnife.bind(this,getWindow().getDecorView());

    // Short-circuit: the extra is read, and readOnly assigned, only when the license has expired.
    if (License.isExpired() && (readOnly = getIntent().getBooleanExtra("readonly",false)))
    {// Set the activity in "Read-Only" mode
      setTextOrButtonText(R.id.header_text_view, readText(R.id.header_text_view)+"\n("+getString(R.string.readonly)+")");
    }

    // Initialize the spinner sentence content with the common code string options
    mSpnGGA.addItemArray(FREQUENCY_LABELS);
    mSpnHDT.addItemArray(FREQUENCY_LABELS);
    mSpnGSV.addItemArray(FREQUENCY_LABELS);
    mSpnGSA.addItemArray(FREQUENCY_LABELS);
    mSpnZDA.addItemArray(FREQUENCY_LABELS);
    mSpnGST.addItemArray(FREQUENCY_LABELS);
    mSpnGLL.addItemArray(FREQUENCY_LABELS);
    mSpnRMC.addItemArray(FREQUENCY_LABELS);
    mSpnVTG.addItemArray(FREQUENCY_LABELS);
    mSpnGEDOP.addItemArray(FREQUENCY_LABELS);
    mSpnGEREF.addItemArray(FREQUENCY_LABELS);
    mSpnGESNR.addItemArray(FREQUENCY_LABELS);
    mSpnGEVCV.addItemArray(FREQUENCY_LABELS);
    mSpnGELBD.addItemArray(FREQUENCY_LABELS);
    // Every spinner needs its labels before loadFrequencies selects positions in it.
    mSpnSensor.addItemArray(FREQUENCY_LABELS);

    // Load the spinner sentence content according to the stored settings
    loadFrequencies();
  }
}
