/*
 * Connects the views of a localization settings screen to a GPSOnePtLocalizationActivity and
 * routes their events to its handler methods. The constructor looks up each view by id inside the
 * source view and stores a typed reference in the activity's field. It then attaches a listener
 * that calls the matching handler: a checked-change listener for the toggle and the checkbox, a
 * text watcher for each edit field, and a click listener for each button. It also keeps its own
 * reference to every view that has a listener, and to each watcher, so that unbind can detach
 * exactly what was attached. Unbind only works after the constructor has run, because it reads the
 * references the constructor set.
 */
package com.bratania.setting.correct;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class GPSOnePtLocalizationActivity_ViewBinding implements Unbinder {
  /**
   * Only views that receive a listener get a field here. The display-only text views and the
   * local-height layout are stored on the target alone, because unbind has nothing to detach from
   * them.
   */
  private View viewUseGeoCoords;

  private View viewOriginPt1Name;

  private View viewOriginPt1Lat;

  private View viewOriginPt1Lon;

  private View viewOriginPt1Height;

  private View viewOriginPt2North;

  private View viewOriginPt2East;

  private View viewAdjustLocalHeights;

  private View viewOriginPt2ZOrtho;

  private View viewDirectionPt1Name;

  private View viewDirectionPt1Lat;

  private View viewDirectionPt1Lon;

  private View viewDirectionPt2North;

  private View viewDirectionPt2East;

  private View viewOriginPt1FromGps;

  private View viewOriginPt1FromList;

  private View viewOriginPt2FromList;

  private View viewDirectionPt1FromGps;

  private View viewDirectionPt1FromList;

  private View viewDirectionPt2FromList;

  /**
   * Stays null when the layout has no such button. Unbind checks for null before detaching its
   * listener.
   */
  private View viewCloseBack;

  private View viewCancel;

  private View viewApply;

  /**
   * Each watcher is held in its own field because removeTextChangedListener needs the same
   * instance that was added. Without it the watcher could never be removed.
   */
  private TextWatcher viewOriginPt1NameTextWatcher;

  private TextWatcher viewOriginPt1LatTextWatcher;

  private TextWatcher viewOriginPt1LonTextWatcher;

  private TextWatcher viewOriginPt1HeightTextWatcher;

  private TextWatcher viewOriginPt2NorthTextWatcher;

  private TextWatcher viewOriginPt2EastTextWatcher;

  private TextWatcher viewOriginPt2ZOrthoTextWatcher;

  private TextWatcher viewDirectionPt1NameTextWatcher;

  private TextWatcher viewDirectionPt1LatTextWatcher;

  private TextWatcher viewDirectionPt1LonTextWatcher;

  private TextWatcher viewDirectionPt2NorthTextWatcher;

  private TextWatcher viewDirectionPt2EastTextWatcher;

  /**
   * target receives the typed views and the handler calls, and source is the view tree searched
   * for each id. Every anonymous listener captures target, which is why it is final. The activity
   * therefore stays reachable from these views until unbind drops the listeners.
   */
  public GPSOnePtLocalizationActivity_ViewBinding(final GPSOnePtLocalizationActivity target,
      View source) {
    View view;
    // The description string names the field and handler that depend on this view. It is passed to
    // the lookup helper and the cast helper together with the id.
    view = ViewFinder.requireView(source, R.id.tb_usegeocoords, "field 'tb_UseGeoCoords' and method 'OnToggleUseGeoCoords'");
    target.tb_UseGeoCoords = ViewFinder.castView(view, R.id.tb_usegeocoords, "field 'tb_UseGeoCoords'", ToggleButton.class);
    // Kept only so that unbind can later clear the checked-change listener.
    viewUseGeoCoords = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new checked state is not forwarded. A handler that needs it has to read
        // tb_UseGeoCoords itself.
        target.OnToggleUseGeoCoords();
      }
    });
    view = ViewFinder.requireView(source, R.id.ed_OrgP1_Name, "field 'ed_OrgP1_Name' and method 'OnOriginPt1NameEdited'");
    target.ed_OrgP1_Name = ViewFinder.castView(view, R.id.ed_OrgP1_Name, "field 'ed_OrgP1_Name'", EditText_new.class);
    viewOriginPt1Name = view;
    // A single local is reused for every watcher. Each watcher is copied into its own field before
    // the local is overwritten; otherwise unbind would lose the reference.
    TextWatcher tw;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Fires on every change, whether it comes from typing or from a setText call. It passes
        // the whole current text rather than the changed span, and start, before and count are
        // ignored.
        target.OnOriginPt1NameEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt1NameTextWatcher = tw;
    // The text is forwarded unparsed, so while the user types the handler can receive partial
    // input such as an empty string or a lone minus sign.
    view = ViewFinder.requireView(source, R.id.ed_OrgP1_LatOrNorth, "field 'ed_OrgP1_LatOrNorth' and method 'OnOriginPt1LatitudeEdited'");
    target.ed_OrgP1_LatOrNorth = ViewFinder.castView(view, R.id.ed_OrgP1_LatOrNorth, "field 'ed_OrgP1_LatOrNorth'", EditText_new.class);
    viewOriginPt1Lat = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnOriginPt1LatitudeEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt1LatTextWatcher = tw;
    view = ViewFinder.requireView(source, R.id.ed_OrgP1_LonOrEast, "field 'ed_OrgP1_LonOrEast' and method 'OnOriginPt1LongitudeEdited'");
    target.ed_OrgP1_LonOrEast = ViewFinder.castView(view, R.id.ed_OrgP1_LonOrEast, "field 'ed_OrgP1_LonOrEast'", EditText_new.class);
    viewOriginPt1Lon = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnOriginPt1LongitudeEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt1LonTextWatcher = tw;
    // The layout id ed_OrgP1_H and the target field ed_OrgP1_Height have different names. Only the
    // id is used for the lookup; the field name appears only in the description text.
    view = ViewFinder.requireView(source, R.id.ed_OrgP1_H, "field 'ed_OrgP1_Height' and method 'OnOriginPt1AltitudeEdited'");
    target.ed_OrgP1_Height = ViewFinder.castView(view, R.id.ed_OrgP1_H, "field 'ed_OrgP1_Height'", EditText_new.class);
    viewOriginPt1Height = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnOriginPt1AltitudeEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt1HeightTextWatcher = tw;
    // Origin point 2 is bound through north, east and, further down, ZOrtho fields. Unlike point
    // 1, it has no name field or latitude/longitude field here.
    view = ViewFinder.requireView(source, R.id.ed_OrgP2_North, "field 'ed_OrgP2_North' and method 'OnOriginPt2NorthEdited'");
    target.ed_OrgP2_North = ViewFinder.castView(view, R.id.ed_OrgP2_North, "field 'ed_OrgP2_North'", EditText_new.class);
    viewOriginPt2North = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnOriginPt2NorthEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt2NorthTextWatcher = tw;
    view = ViewFinder.requireView(source, R.id.ed_OrgP2_East, "field 'ed_OrgP2_East' and method 'OnOriginPt2EastEdited'");
    target.ed_OrgP2_East = ViewFinder.castView(view, R.id.ed_OrgP2_East, "field 'ed_OrgP2_East'", EditText_new.class);
    viewOriginPt2East = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnOriginPt2EastEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt2EastTextWatcher = tw;
    // Like the toggle, the checkbox stores its view for unbind. Unlike the toggle, its handler
    // receives isChecked directly.
    view = ViewFinder.requireView(source, R.id.cb_adjustlocalheights, "field 'cb_AdjustLocalHeights' and method 'OnCheckAdjustLocalHeights'");
    target.cb_AdjustLocalHeights = ViewFinder.castView(view, R.id.cb_adjustlocalheights, "field 'cb_AdjustLocalHeights'", CheckBox.class);
    viewAdjustLocalHeights = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnCheckAdjustLocalHeights(isChecked);
      }
    });
    // Looked up and stored on the target, but given no listener and no field here, so unbind never
    // touches it.
    view = ViewFinder.requireView(source, R.id.ll_localheight, "field 'll_LocalHeight'");
    target.ll_LocalHeight = ViewFinder.castView(view, R.id.ll_localheight, "field 'll_LocalHeight'", LinearLayout.class);
    // Bound after the checkbox and the local-height layout. Because it follows the same pattern as
    // the other edit fields, its watcher fires on any change whether or not the checkbox is set.
    view = ViewFinder.requireView(source, R.id.ed_OrgP2_ZOrtho, "field 'ed_OrgP2_ZOrtho' and method 'OnOriginPt2ZOrthoEdited'");
    target.ed_OrgP2_ZOrtho = ViewFinder.castView(view, R.id.ed_OrgP2_ZOrtho, "field 'ed_OrgP2_ZOrtho'", EditText_new.class);
    viewOriginPt2ZOrtho = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnOriginPt2ZOrthoEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewOriginPt2ZOrthoTextWatcher = tw;
    // The direction-point fields repeat the origin pattern: look up, cast and store on the target,
    // keep the view, then add a watcher and keep it.
    view = ViewFinder.requireView(source, R.id.ed_DirP1_Name, "field 'ed_DirP1_Name' and method 'OnDirectionPt1NameEdited'");
    target.ed_DirP1_Name = ViewFinder.castView(view, R.id.ed_DirP1_Name, "field 'ed_DirP1_Name'", EditText_new.class);
    viewDirectionPt1Name = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnDirectionPt1NameEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewDirectionPt1NameTextWatcher = tw;
    view = ViewFinder.requireView(source, R.id.ed_DirP1_LatOrNorth, "field 'ed_DirP1_LatOrNorth' and method 'OnDirectionPt1LatitudeEdited'");
    target.ed_DirP1_LatOrNorth = ViewFinder.castView(view, R.id.ed_DirP1_LatOrNorth, "field 'ed_DirP1_LatOrNorth'", EditText_new.class);
    viewDirectionPt1Lat = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnDirectionPt1LatitudeEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewDirectionPt1LatTextWatcher = tw;
    view = ViewFinder.requireView(source, R.id.ed_DirP1_LonOrEast, "field 'ed_DirP1_LonOrEast' and method 'OnDirectionPt1LongitudeEdited'");
    target.ed_DirP1_LonOrEast = ViewFinder.castView(view, R.id.ed_DirP1_LonOrEast, "field 'ed_DirP1_LonOrEast'", EditText_new.class);
    viewDirectionPt1Lon = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnDirectionPt1LongitudeEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewDirectionPt1LonTextWatcher = tw;
    // Direction point 2 has only north and east bound, with no name or height field.
    view = ViewFinder.requireView(source, R.id.ed_DirP2_North, "field 'ed_DirP2_North' and method 'OnDirectionPt2NorthEdited'");
    target.ed_DirP2_North = ViewFinder.castView(view, R.id.ed_DirP2_North, "field 'ed_DirP2_North'", EditText_new.class);
    viewDirectionPt2North = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnDirectionPt2NorthEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    viewDirectionPt2NorthTextWatcher = tw;
    view = ViewFinder.requireView(source, R.id.ed_DirP2_East, "field 'ed_DirP2_East' and method 'OnDirectionPt2EastEdited'");
    target.ed_DirP2_East = ViewFinder.castView(view, R.id.ed_DirP2_East, "field 'ed_DirP2_East'", EditText_new.class);
    viewDirectionPt2East = view;
    tw = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnDirectionPt2EastEdited(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tw);
    // This is the last of the twelve watchers; every one of them has a matching removal block in
    // unbind.
    viewDirectionPt2EastTextWatcher = tw;
    // The seven scale-factor and rotation text views are output only. They are stored on the
    // target without a listener, so unbind has nothing to undo for them.
    view = ViewFinder.requireView(source, R.id.tv_prjScaleFactor, "field 'tv_ProjectionScaleFactor'");
    target.tv_ProjectionScaleFactor = ViewFinder.castView(view, R.id.tv_prjScaleFactor, "field 'tv_ProjectionScaleFactor'", TextView.class);
    view = ViewFinder.requireView(source, R.id.tv_prjScaleFactorInv, "field 'tv_ProjectionScaleFactorInv'");
    target.tv_ProjectionScaleFactorInv = ViewFinder.castView(view, R.id.tv_prjScaleFactorInv, "field 'tv_ProjectionScaleFactorInv'", TextView.class);
    view = ViewFinder.requireView(source, R.id.tv_heightScaleFactor, "field 'tv_HeightScaleFactor'");
    target.tv_HeightScaleFactor = ViewFinder.castView(view, R.id.tv_heightScaleFactor, "field 'tv_HeightScaleFactor'", TextView.class);
    view = ViewFinder.requireView(source, R.id.tv_heightScaleFactorInv, "field 'tv_HeightScaleFactorInv'");
    target.tv_HeightScaleFactorInv = ViewFinder.castView(view, R.id.tv_heightScaleFactorInv, "field 'tv_HeightScaleFactorInv'", TextView.class);
    view = ViewFinder.requireView(source, R.id.tv_combinedScaleFactor, "field 'tv_CombinedScaleFactor'");
    target.tv_CombinedScaleFactor = ViewFinder.castView(view, R.id.tv_combinedScaleFactor, "field 'tv_CombinedScaleFactor'", TextView.class);
    view = ViewFinder.requireView(source, R.id.tv_combinedScaleFactorInv, "field 'tv_CombinedScaleFactorInv'");
    target.tv_CombinedScaleFactorInv = ViewFinder.castView(view, R.id.tv_combinedScaleFactorInv, "field 'tv_CombinedScaleFactorInv'", TextView.class);
    view = ViewFinder.requireView(source, R.id.tv_rotangle_g2l, "field 'tv_RotAngle_Global2Local'");
    target.tv_RotAngle_Global2Local = ViewFinder.castView(view, R.id.tv_rotangle_g2l, "field 'tv_RotAngle_Global2Local'", TextView.class);
    // A button binding needs a handler but no target field, so only the view is kept, for unbind.
    // No cast is needed because setOnClickListener is defined on View.
    view = ViewFinder.requireView(source, R.id.btn_orgp1_fromgps, "method 'OnBtnGetOriginPt1FromGPS'");
    viewOriginPt1FromGps = view;
    // The handler overrides doClick of the debouncing listener. The clicked view is ignored
    // because each target method takes no arguments.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnGetOriginPt1FromGPS();
      }
    });
    // Same pattern as the GPS button; it calls the point-list handler for origin point 1.
    view = ViewFinder.requireView(source, R.id.btn_orgp1_fromlist, "method 'OnBtnGetOriginPt1FromPtList'");
    viewOriginPt1FromList = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnGetOriginPt1FromPtList();
      }
    });
    // Origin point 2 has a list button but no GPS button bound.
    view = ViewFinder.requireView(source, R.id.btn_orgp2_fromlist, "method 'OnBtnGetOriginPt2FromPtList'");
    viewOriginPt2FromList = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnGetOriginPt2FromPtList();
      }
    });
    // Direction point 1 has both a GPS button and a list button, like origin point 1.
    view = ViewFinder.requireView(source, R.id.btn_dirp1_fromgps, "method 'OnBtnGetDirectionPt1FromGPS'");
    viewDirectionPt1FromGps = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnGetDirectionPt1FromGPS();
      }
    });
    view = ViewFinder.requireView(source, R.id.btn_dirp1_fromlist, "method 'OnBtnGetDirectionPt1FromPtList'");
    viewDirectionPt1FromList = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnGetDirectionPt1FromPtList();
      }
    });
    // Direction point 2, like origin point 2, has only a list button.
    view = ViewFinder.requireView(source, R.id.btn_dirp2_fromlist, "method 'OnBtnGetDirectionPt2FromPtList'");
    viewDirectionPt2FromList = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnGetDirectionPt2FromPtList();
      }
    });
    // The following buttons are optional in the layout
    view = source.findViewById(R.id.button_close_back);
    // findViewById returns null when the id is absent under source. In that case no listener is
    // attached and viewCloseBack stays null, which unbind relies on.
    if (view != null) {
      viewCloseBack = view;
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnBtnCloseBack();
        }
      });
    }
    view = source.findViewById(R.id.button_cancel);
    // Handled the same way as the close button: viewCancel is set only when the view exists.
    if (view != null) {
      viewCancel = view;
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnBtnCancel();
        }
      });
    }
    view = source.findViewById(R.id.button_apply);
    // Handled the same way: viewApply stays null when the layout lacks the button.
    if (view != null) {
      viewApply = view;
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnBtnApply();
        }
      });
    }
  }

  /**
   * Reverses the constructor's listener setup view by view and nulls the held references. It does
   * not touch the fields assigned on the target, so those views remain reachable from the
   * activity.
   */
  @Override
  public void unbind() {

    // Setting the listener to null drops the anonymous listener, and with it the listener's
    // captured reference to target.
    if (viewUseGeoCoords != null) {
      ((CompoundButton) viewUseGeoCoords).setOnCheckedChangeListener(null);
      viewUseGeoCoords = null;
    }
    // Removal uses the stored watcher; a new watcher object would not match, and the old one would
    // stay attached. The view is checked for null because the watcher field is only meaningful
    // while the view is held.
    if (viewOriginPt1Name != null) {
      ((TextView) viewOriginPt1Name).removeTextChangedListener(viewOriginPt1NameTextWatcher);
      viewOriginPt1NameTextWatcher = null;
      viewOriginPt1Name = null;
    }
    if (viewOriginPt1Lat != null) {
      ((TextView) viewOriginPt1Lat).removeTextChangedListener(viewOriginPt1LatTextWatcher);
      viewOriginPt1LatTextWatcher = null;
      viewOriginPt1Lat = null;
    }
    if (viewOriginPt1Lon != null) {
      ((TextView) viewOriginPt1Lon).removeTextChangedListener(viewOriginPt1LonTextWatcher);
      viewOriginPt1LonTextWatcher = null;
      viewOriginPt1Lon = null;
    }
    if (viewOriginPt1Height != null) {
      ((TextView) viewOriginPt1Height).removeTextChangedListener(viewOriginPt1HeightTextWatcher);
      viewOriginPt1HeightTextWatcher = null;
      viewOriginPt1Height = null;
    }
    if (viewOriginPt2North != null) {
      ((TextView) viewOriginPt2North).removeTextChangedListener(viewOriginPt2NorthTextWatcher);
      viewOriginPt2NorthTextWatcher = null;
      viewOriginPt2North = null;
    }
    if (viewOriginPt2East != null) {
      ((TextView) viewOriginPt2East).removeTextChangedListener(viewOriginPt2EastTextWatcher);
      viewOriginPt2EastTextWatcher = null;
      viewOriginPt2East = null;
    }
    // Same treatment as the toggle: clear the checked-change listener, then drop the view.
    if (viewAdjustLocalHeights != null) {
      ((CompoundButton) viewAdjustLocalHeights).setOnCheckedChangeListener(null);
      viewAdjustLocalHeights = null;
    }
    // Every text field follows the same order: remove the watcher, then clear the watcher field,
    // then clear the view field.
    if (viewOriginPt2ZOrtho != null) {
      ((TextView) viewOriginPt2ZOrtho).removeTextChangedListener(viewOriginPt2ZOrthoTextWatcher);
      viewOriginPt2ZOrthoTextWatcher = null;
      viewOriginPt2ZOrtho = null;
    }
    if (viewDirectionPt1Name != null) {
      ((TextView) viewDirectionPt1Name).removeTextChangedListener(viewDirectionPt1NameTextWatcher);
      viewDirectionPt1NameTextWatcher = null;
      viewDirectionPt1Name = null;
    }
    if (viewDirectionPt1Lat != null) {
      ((TextView) viewDirectionPt1Lat).removeTextChangedListener(viewDirectionPt1LatTextWatcher);
      viewDirectionPt1LatTextWatcher = null;
      viewDirectionPt1Lat = null;
    }
    if (viewDirectionPt1Lon != null) {
      ((TextView) viewDirectionPt1Lon).removeTextChangedListener(viewDirectionPt1LonTextWatcher);
      viewDirectionPt1LonTextWatcher = null;
      viewDirectionPt1Lon = null;
    }
    if (viewDirectionPt2North != null) {
      ((TextView) viewDirectionPt2North).removeTextChangedListener(viewDirectionPt2NorthTextWatcher);
      viewDirectionPt2NorthTextWatcher = null;
      viewDirectionPt2North = null;
    }
    if (viewDirectionPt2East != null) {
      ((TextView) viewDirectionPt2East).removeTextChangedListener(viewDirectionPt2EastTextWatcher);
      viewDirectionPt2EastTextWatcher = null;
      viewDirectionPt2East = null;
    }
    // These six button views are assigned unconditionally by the constructor's required lookups,
    // so they are non-null on the first unbind after construction. Each clears its click listener
    // and then drops the reference.
    viewOriginPt1FromGps.setOnClickListener(null);
    viewOriginPt1FromGps = null;
    viewOriginPt1FromList.setOnClickListener(null);
    viewOriginPt1FromList = null;
    viewOriginPt2FromList.setOnClickListener(null);
    viewOriginPt2FromList = null;
    viewDirectionPt1FromGps.setOnClickListener(null);
    viewDirectionPt1FromGps = null;
    viewDirectionPt1FromList.setOnClickListener(null);
    viewDirectionPt1FromList = null;
    viewDirectionPt2FromList.setOnClickListener(null);
    viewDirectionPt2FromList = null;
    // These null checks mirror the optional lookups in the constructor: a button the layout lacked
    // was never given a listener.
    if (viewCloseBack != null) {
      viewCloseBack.setOnClickListener(null);
      viewCloseBack = null;
    }
    if (viewCancel != null) {
      viewCancel.setOnClickListener(null);
      viewCancel = null;
    }
    // This is the last optional button. After this block, every view field of the binding is null.
    if (viewApply != null) {
      viewApply.setOnClickListener(null);
      viewApply = null;
    }
  }
}
