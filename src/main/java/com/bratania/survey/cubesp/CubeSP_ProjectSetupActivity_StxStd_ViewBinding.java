/*
 * Connects the views of a layout to a CubeSP_ProjectSetupActivity_StxStd instance. The constructor
 * looks up each view by resource ID inside the given root view and casts it into the matching
 * field on the target. Clickable views also get a debounced listener that forwards each accepted
 * tap to a no-argument handler on the target. Each clickable view is also kept in this object's
 * own fields, so unbind can later detach every listener and drop those references. The constructor
 * must complete before unbind can be called, and unbind works once; a second call throws.
 */
package com.bratania.survey.cubesp;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * Implements Unbinder so an owner holding this object only through that interface can release all
 * click listeners with one call to unbind.
 */
public class CubeSP_ProjectSetupActivity_StxStd_ViewBinding implements Unbinder {
  /**
   * Each of the 31 View fields from here down holds one view that receives a click listener in the
   * constructor. They exist so unbind can find those views again. All are set together in the
   * constructor and all are set back to null together in unbind.
   */
  private View startPtCollectView;
  private View startPtSelectView;
  private View endPtCollectView;
  private View endPtSelectView;
  private View swapABPtsView;
  private View startFromScratchView;
  private View decRowSpacingView;
  private View incRowSpacingView;
  private View decRowOffsetView;
  private View incRowOffsetView;
  private View decItemSpacingView;
  private View incItemSpacingView;
  private View decItemOffsetView;
  private View incItemOffsetView;
  private View decMaxAutoPosDistView;
  private View incMaxAutoPosDistView;
  private View decTollXYView;
  private View incTollXYView;
  private View decTollZView;
  private View incTollZView;
  private View decTollDirDegView;
  private View incTollDirDegView;
  private View decTollInclDegView;
  private View incTollInclDegView;
  private View previewView;
  private View exportPrjPointsView;
  private View cancelView;
  private View okView;
  private View backView;
  private View collectStartPtRefYawView;
  private View collectEndPtRefYawView;

  /**
   * Every lookup goes through findRequiredView, which throws IllegalStateException naming the
   * field or method when the ID is absent from source. It also goes through castView, which throws
   * when the view is not of the requested class. A layout missing any of these IDs therefore fails
   * here instead of leaving a null field, and because the exception escapes the constructor, no
   * binding object exists on which unbind could be called.
   */
  public CubeSP_ProjectSetupActivity_StxStd_ViewBinding(final CubeSP_ProjectSetupActivity_StxStd target,
      View source) {
    // Reused for each clickable view, so the same instance is cast into the target field, saved
    // for unbind and given the listener.
    View view;
    // Lookups like this one only fill a target field and attach no listener, so nothing about them
    // is stored in this object or undone by unbind.
    target.llAlignmentRef = Utils.castView(Utils.findRequiredView(source, R.id.layout_alignmentdef, "field 'llAlignmentRef'"), R.id.layout_alignmentdef, "field 'llAlignmentRef'", LinearLayout.class);
    target.ivStartingPtOkYesNo = Utils.castView(Utils.findRequiredView(source, R.id.ivStartingPtOkYesNo, "field 'ivStartingPtOkYesNo'"), R.id.ivStartingPtOkYesNo, "field 'ivStartingPtOkYesNo'", ImageView.class);
    // The description string names both the field and the handler. It is used only to build the
    // exception message when the ID is missing or the cast fails.
    view = Utils.findRequiredView(source, R.id.btnStartingPtCollect, "field 'btnStartingPtCollect' and method 'OnBtnStartPtCollectClicked'");
    target.btnStartingPtCollect = Utils.castView(view, R.id.btnStartingPtCollect, "field 'btnStartingPtCollect'", Button.class);
    startPtCollectView = view;
    // DebouncingOnClickListener keeps one enabled flag shared by all its instances. It lets a tap
    // through only when that flag is set, clears the flag, and posts a reset to the view before
    // calling doClick. For example, if two buttons are tapped before the reset runs, only the
    // first button's handler is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener captures target. While the view keeps this listener, the view
        // holds a reference to the activity, until unbind removes the listener.
        target.OnBtnStartPtCollectClicked();
      }
    });
    // The start point has two ways in, collect and select, wired to separate handlers. Each has
    // its own stored view so unbind can clear it.
    view = Utils.findRequiredView(source, R.id.btnStartingPtSelect, "field 'btnStartingPtSelect' and method 'OnBtnStartPtSelectClicked'");
    target.btnStartingPtSelect = Utils.castView(view, R.id.btnStartingPtSelect, "field 'btnStartingPtSelect'", Button.class);
    startPtSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnStartPtSelectClicked();
      }
    });
    // The status text, the reference-yaw row and its text for the start point get no handler here.
    // The button that sits with them, btnCollectStartPtRefYaw, is wired near the end of the
    // constructor.
    target.tvStartingPtStatus = Utils.castView(Utils.findRequiredView(source, R.id.tvStartingPtStatus, "field 'tvStartingPtStatus'"), R.id.tvStartingPtStatus, "field 'tvStartingPtStatus'", TextView.class);
    target.llStartPtRefYaw = Utils.castView(Utils.findRequiredView(source, R.id.ll_startpt_refyaw, "field 'llStartPtRefYaw'"), R.id.ll_startpt_refyaw, "field 'llStartPtRefYaw'", LinearLayout.class);
    target.tvStartPtRefYaw = Utils.castView(Utils.findRequiredView(source, R.id.tv_startpt_refyaw, "field 'tvStartPtRefYaw'"), R.id.tv_startpt_refyaw, "field 'tvStartPtRefYaw'", TextView.class);
    // The end-point block below mirrors the start-point block above: an icon, collect and select
    // buttons, a status text and a reference-yaw row.
    target.ivEndingPtOkYesNo = Utils.castView(Utils.findRequiredView(source, R.id.ivEndingPtOkYesNo, "field 'ivEndingPtOkYesNo'"), R.id.ivEndingPtOkYesNo, "field 'ivEndingPtOkYesNo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnEndingPtCollect, "field 'btnEndingPtCollect' and method 'OnBtnEndPtCollectClicked'");
    target.btnEndingPtCollect = Utils.castView(view, R.id.btnEndingPtCollect, "field 'btnEndingPtCollect'", Button.class);
    endPtCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnEndPtCollectClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEndingPtSelect, "field 'btnEndingPtSelect' and method 'OnBtnEndPtSelectClicked'");
    target.btnEndingPtSelect = Utils.castView(view, R.id.btnEndingPtSelect, "field 'btnEndingPtSelect'", Button.class);
    endPtSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnEndPtSelectClicked();
      }
    });
    target.tvEndingPtStatus = Utils.castView(Utils.findRequiredView(source, R.id.tvEndingPtStatus, "field 'tvEndingPtStatus'"), R.id.tvEndingPtStatus, "field 'tvEndingPtStatus'", TextView.class);
    // As for the start point, btnCollectEndPtRefYaw is bound further down with a listener only,
    // not next to this row.
    target.llEndPtRefYaw = Utils.castView(Utils.findRequiredView(source, R.id.ll_endpt_refyaw, "field 'llEndPtRefYaw'"), R.id.ll_endpt_refyaw, "field 'llEndPtRefYaw'", LinearLayout.class);
    target.tvEndPtRefYaw = Utils.castView(Utils.findRequiredView(source, R.id.tv_endpt_refyaw, "field 'tvEndPtRefYaw'"), R.id.tv_endpt_refyaw, "field 'tvEndPtRefYaw'", TextView.class);
    // Only the click is routed here. Whatever swapping the two points involves happens in the
    // target's handler.
    view = Utils.findRequiredView(source, R.id.btnSwapABPts, "field 'btnSwapABPts' and method 'OnBtnSwapABPtsClicked'");
    target.btnSwapABPts = Utils.castView(view, R.id.btnSwapABPts, "field 'btnSwapABPts'", Button.class);
    swapABPtsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnSwapABPtsClicked();
      }
    });
    // Same pattern as the buttons above: field, stored view and debounced listener, each taken
    // from the one lookup in view.
    view = Utils.findRequiredView(source, R.id.btnStartFromScratch, "field 'btnStartFromScratch' and method 'OnBtnStartFromScratchClicked'");
    target.btnStartFromScratch = Utils.castView(view, R.id.btnStartFromScratch, "field 'btnStartFromScratch'", Button.class);
    startFromScratchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnStartFromScratchClicked();
      }
    });
    // Container layouts such as this one are bound as fields only, with no listener.
    target.llRowAndItemSpacing = Utils.castView(Utils.findRequiredView(source, R.id.ll_rowanditemspacing, "field 'llRowAndItemSpacing'"), R.id.ll_rowanditemspacing, "field 'llRowAndItemSpacing'", LinearLayout.class);
    // Each EditText_new value from here down is followed by a decrement button and an increment
    // button, each wired to its own handler. This code only routes the taps; any change to the
    // value shown in the field is made by those handlers on the target.
    target.etRowSpacing = Utils.castView(Utils.findRequiredView(source, R.id.etRowSpacing, "field 'etRowSpacing'"), R.id.etRowSpacing, "field 'etRowSpacing'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecRowSpacing, "field 'btnDecRowSpacing' and method 'OnBtnDecRowSpacingClicked'");
    target.btnDecRowSpacing = Utils.castView(view, R.id.btnDecRowSpacing, "field 'btnDecRowSpacing'", Button.class);
    decRowSpacingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecRowSpacingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncRowSpacing, "field 'btnIncRowSpacing' and method 'OnBtnIncRowSpacingClicked'");
    target.btnIncRowSpacing = Utils.castView(view, R.id.btnIncRowSpacing, "field 'btnIncRowSpacing'", Button.class);
    incRowSpacingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncRowSpacingClicked();
      }
    });
    // The offsets container and the row-offset controls follow the same field, decrement,
    // increment layout as the row-spacing group above.
    target.llRowAndItemOffsets = Utils.castView(Utils.findRequiredView(source, R.id.ll_rowanditemoffsets, "field 'llRowAndItemOffsets'"), R.id.ll_rowanditemoffsets, "field 'llRowAndItemOffsets'", LinearLayout.class);
    target.etRowOffset = Utils.castView(Utils.findRequiredView(source, R.id.etRowOffset, "field 'etRowOffset'"), R.id.etRowOffset, "field 'etRowOffset'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecRowOffset, "field 'btnDecRowOffset' and method 'OnBtnDecRowOffsetClicked'");
    target.btnDecRowOffset = Utils.castView(view, R.id.btnDecRowOffset, "field 'btnDecRowOffset'", Button.class);
    decRowOffsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecRowOffsetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncRowOffset, "field 'btnIncRowOffset' and method 'OnBtnIncRowOffsetClicked'");
    target.btnIncRowOffset = Utils.castView(view, R.id.btnIncRowOffset, "field 'btnIncRowOffset'", Button.class);
    incRowOffsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncRowOffsetClicked();
      }
    });
    // Item spacing has no container field of its own bound here; only the edit field and its two
    // buttons are looked up.
    target.etItemSpacing = Utils.castView(Utils.findRequiredView(source, R.id.etItemSpacing, "field 'etItemSpacing'"), R.id.etItemSpacing, "field 'etItemSpacing'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecItemSpacing, "field 'btnDecItemSpacing' and method 'OnBtnDecItemSpacingClicked'");
    target.btnDecItemSpacing = Utils.castView(view, R.id.btnDecItemSpacing, "field 'btnDecItemSpacing'", Button.class);
    decItemSpacingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecItemSpacingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncItemSpacing, "field 'btnIncItemSpacing' and method 'OnBtnIncItemSpacingClicked'");
    target.btnIncItemSpacing = Utils.castView(view, R.id.btnIncItemSpacing, "field 'btnIncItemSpacing'", Button.class);
    incItemSpacingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncItemSpacingClicked();
      }
    });
    // Item-offset controls, bound in the same three-step order as the other value groups.
    target.etItemOffset = Utils.castView(Utils.findRequiredView(source, R.id.etItemOffset, "field 'etItemOffset'"), R.id.etItemOffset, "field 'etItemOffset'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecItemOffset, "field 'btnDecItemOffset' and method 'OnBtnDecItemOffsetClicked'");
    target.btnDecItemOffset = Utils.castView(view, R.id.btnDecItemOffset, "field 'btnDecItemOffset'", Button.class);
    decItemOffsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecItemOffsetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncItemOffset, "field 'btnIncItemOffset' and method 'OnBtnIncItemOffsetClicked'");
    target.btnIncItemOffset = Utils.castView(view, R.id.btnIncItemOffset, "field 'btnIncItemOffset'", Button.class);
    incItemOffsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncItemOffsetClicked();
      }
    });
    target.etMaxAutoPosDist = Utils.castView(Utils.findRequiredView(source, R.id.etMaxAutoPosDist, "field 'etMaxAutoPosDist'"), R.id.etMaxAutoPosDist, "field 'etMaxAutoPosDist'", EditText_new.class);
    // In this group the handler names lack the Clicked suffix used above. The description string
    // and the call in doClick must match the target's real method name, or the build of the target
    // breaks.
    view = Utils.findRequiredView(source, R.id.btnDecMaxAutoPosDist, "field 'btnDecMaxAutoPosDist' and method 'OnBtnDecMaxAutoPosDist'");
    target.btnDecMaxAutoPosDist = Utils.castView(view, R.id.btnDecMaxAutoPosDist, "field 'btnDecMaxAutoPosDist'", Button.class);
    decMaxAutoPosDistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecMaxAutoPosDist();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncMaxAutoPosDist, "field 'btnIncMaxAutoPosDist' and method 'OnBtnIncMaxAutoPosDist'");
    target.btnIncMaxAutoPosDist = Utils.castView(view, R.id.btnIncMaxAutoPosDist, "field 'btnIncMaxAutoPosDist'", Button.class);
    incMaxAutoPosDistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncMaxAutoPosDist();
      }
    });
    target.etTollXY = Utils.castView(Utils.findRequiredView(source, R.id.etTollXY, "field 'etTollXY'"), R.id.etTollXY, "field 'etTollXY'", EditText_new.class);
    // The tolerance handlers carry Stk in their names while the fields and IDs do not. The string
    // here and the call below both use the handler name, not the field name.
    view = Utils.findRequiredView(source, R.id.btnDecTollXY, "field 'btnDecTollXY' and method 'OnBtnDecStkTollXY'");
    target.btnDecTollXY = Utils.castView(view, R.id.btnDecTollXY, "field 'btnDecTollXY'", Button.class);
    decTollXYView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecStkTollXY();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncTollXY, "field 'btnIncTollXY' and method 'OnBtnIncStkTollXY'");
    target.btnIncTollXY = Utils.castView(view, R.id.btnIncTollXY, "field 'btnIncTollXY'", Button.class);
    incTollXYView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncStkTollXY();
      }
    });
    // Vertical tolerance controls, wired like the horizontal ones above.
    target.etTollZ = Utils.castView(Utils.findRequiredView(source, R.id.etTollZ, "field 'etTollZ'"), R.id.etTollZ, "field 'etTollZ'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecTollZ, "field 'btnDecTollZ' and method 'OnBtnDecStkTollZ'");
    target.btnDecTollZ = Utils.castView(view, R.id.btnDecTollZ, "field 'btnDecTollZ'", Button.class);
    decTollZView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecStkTollZ();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncTollZ, "field 'btnIncTollZ' and method 'OnBtnIncStkTollZ'");
    target.btnIncTollZ = Utils.castView(view, R.id.btnIncTollZ, "field 'btnIncTollZ'", Button.class);
    incTollZView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncStkTollZ();
      }
    });
    // Direction tolerance in degrees: edit field plus decrement and increment buttons, each tap
    // routed to its own handler.
    target.etTollDirDeg = Utils.castView(Utils.findRequiredView(source, R.id.etTollDirDeg, "field 'etTollDirDeg'"), R.id.etTollDirDeg, "field 'etTollDirDeg'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecTollDirDeg, "field 'btnDecTollDirDeg' and method 'OnBtnDecStkTollDirDeg'");
    target.btnDecTollDirDeg = Utils.castView(view, R.id.btnDecTollDirDeg, "field 'btnDecTollDirDeg'", Button.class);
    decTollDirDegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecStkTollDirDeg();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncTollDirDeg, "field 'btnIncTollDirDeg' and method 'OnBtnIncStkTollDirDeg'");
    target.btnIncTollDirDeg = Utils.castView(view, R.id.btnIncTollDirDeg, "field 'btnIncTollDirDeg'", Button.class);
    incTollDirDegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncStkTollDirDeg();
      }
    });
    // Inclination tolerance in degrees, the last of the value groups with paired buttons.
    target.etTollInclDeg = Utils.castView(Utils.findRequiredView(source, R.id.etTollInclDeg, "field 'etTollInclDeg'"), R.id.etTollInclDeg, "field 'etTollInclDeg'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.btnDecTollInclDeg, "field 'btnDecTollInclDeg' and method 'OnBtnDecStkTollInclDeg'");
    target.btnDecTollInclDeg = Utils.castView(view, R.id.btnDecTollInclDeg, "field 'btnDecTollInclDeg'", Button.class);
    decTollInclDegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecStkTollInclDeg();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncTollInclDeg, "field 'btnIncTollInclDeg' and method 'OnBtnIncStkTollInclDeg'");
    target.btnIncTollInclDeg = Utils.castView(view, R.id.btnIncTollInclDeg, "field 'btnIncTollInclDeg'", Button.class);
    incTollInclDegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncStkTollInclDeg();
      }
    });
    // The layout ID button_preview differs from the field name btnPreview. The lookup uses the ID,
    // while the exception message names the field.
    view = Utils.findRequiredView(source, R.id.button_preview, "field 'btnPreview' and method 'OnBtnPreviewOnMap'");
    target.btnPreview = Utils.castView(view, R.id.button_preview, "field 'btnPreview'", Button.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnPreviewOnMap();
      }
    });
    // Action buttons from here on use IDs in a different style from the fields they fill, as with
    // the preview button.
    view = Utils.findRequiredView(source, R.id.button_exportprjpts, "field 'btnExportPrjPoints' and method 'OnBtnExportPrjPtsClicked'");
    target.btnExportPrjPoints = Utils.castView(view, R.id.button_exportprjpts, "field 'btnExportPrjPoints'", Button.class);
    exportPrjPointsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnExportPrjPtsClicked();
      }
    });
    // Cancel and OK are wired separately, so each handler on the target decides on its own what to
    // do with the screen.
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'btnCancel' and method 'OnBtnCancelClicked'");
    target.btnCancel = Utils.castView(view, R.id.button_cancel, "field 'btnCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "field 'btnOk' and method 'OnBtnOkClicked'");
    target.btnOk = Utils.castView(view, R.id.button_ok, "field 'btnOk'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnOkClicked();
      }
    });
    // From here on the views get a listener but no target field, so the description string names
    // only the method. The target cannot reach these views through a bound field; this object
    // keeps them only to clear the listener.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnBackClicked();
      }
    });
    // The button paired with the start-point reference-yaw row bound above. Its handler name uses
    // a different word order from the field names of that row.
    view = Utils.findRequiredView(source, R.id.btnCollectStartPtRefYaw, "method 'OnBtnCollectStartRefPtYaw'");
    collectStartPtRefYawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnCollectStartRefPtYaw();
      }
    });
    // The end-point counterpart of the button above, and the last view wired. unbind clears it
    // last as well.
    view = Utils.findRequiredView(source, R.id.btnCollectEndPtRefYaw, "method 'OnBtnCollectEndRefPtYaw'");
    collectEndPtRefYawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnCollectEndRefPtYaw();
      }
    });
  }

  /**
   * Removes each listener set in the constructor and nulls each stored view, so those views no
   * longer reach the target through a listener. The target's own fields assigned in the
   * constructor are not changed by this method.
   */
  @Override
  public void unbind() {
    // startPtCollectView is set first in the constructor and cleared first here, so its null state
    // stands for the whole group. A second unbind throws at this point, before any other view is
    // touched.
    if (startPtCollectView == null) throw new IllegalStateException("Bindings already cleared.");

    // Each listener is removed before its reference is dropped. Swapping the two lines of any pair
    // would call setOnClickListener on null and throw NullPointerException.
    startPtCollectView.setOnClickListener(null);
    startPtCollectView = null;
    startPtSelectView.setOnClickListener(null);
    startPtSelectView = null;
    endPtCollectView.setOnClickListener(null);
    endPtCollectView = null;
    endPtSelectView.setOnClickListener(null);
    endPtSelectView = null;
    swapABPtsView.setOnClickListener(null);
    swapABPtsView = null;
    startFromScratchView.setOnClickListener(null);
    startFromScratchView = null;
    decRowSpacingView.setOnClickListener(null);
    decRowSpacingView = null;
    incRowSpacingView.setOnClickListener(null);
    incRowSpacingView = null;
    decRowOffsetView.setOnClickListener(null);
    decRowOffsetView = null;
    incRowOffsetView.setOnClickListener(null);
    incRowOffsetView = null;
    decItemSpacingView.setOnClickListener(null);
    decItemSpacingView = null;
    incItemSpacingView.setOnClickListener(null);
    incItemSpacingView = null;
    decItemOffsetView.setOnClickListener(null);
    decItemOffsetView = null;
    incItemOffsetView.setOnClickListener(null);
    incItemOffsetView = null;
    decMaxAutoPosDistView.setOnClickListener(null);
    decMaxAutoPosDistView = null;
    incMaxAutoPosDistView.setOnClickListener(null);
    incMaxAutoPosDistView = null;
    // The tolerance buttons are cleared in the same order they were wired, though the order here
    // has no effect beyond readability, because each pair is independent.
    decTollXYView.setOnClickListener(null);
    decTollXYView = null;
    incTollXYView.setOnClickListener(null);
    incTollXYView = null;
    decTollZView.setOnClickListener(null);
    decTollZView = null;
    incTollZView.setOnClickListener(null);
    incTollZView = null;
    decTollDirDegView.setOnClickListener(null);
    decTollDirDegView = null;
    incTollDirDegView.setOnClickListener(null);
    incTollDirDegView = null;
    decTollInclDegView.setOnClickListener(null);
    decTollInclDegView = null;
    incTollInclDegView.setOnClickListener(null);
    incTollInclDegView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    exportPrjPointsView.setOnClickListener(null);
    exportPrjPointsView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
    // The three views that have no target field are cleared the same way. This object held the
    // only binding-side reference to them.
    backView.setOnClickListener(null);
    backView = null;
    collectStartPtRefYawView.setOnClickListener(null);
    collectStartPtRefYawView = null;
    collectEndPtRefYawView.setOnClickListener(null);
    collectEndPtRefYawView = null;
  }
}
