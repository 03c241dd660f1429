/*
 * Copies the views of the symbol edit screen into fields of an ActivityPointSymbolsSymbolEdit and
 * routes taps on its buttons to that activity's handler methods, using Butter Knife's helpers. The
 * constructor first looks up nine views and stores them in the activity's fields. It then looks up
 * nineteen buttons, keeps each in a private field here and gives it a debouncing click listener
 * that calls one handler. unbind reverses this: it nulls the activity's fields, detaches every
 * listener and drops the button references, and it may be called only once per binding.
 */
package com.bratania.PointSymbols;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class ActivityPointSymbolsSymbolEdit_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value is how unbind detects that
   * the bindings were already released.
   */
  private ActivityPointSymbolsSymbolEdit target;

  /**
   * Each of these button fields exists only so unbind can later remove the listener that the
   * constructor put on that view.
   */
  private View viewButtonBack;

  private View viewScaleLess;

  private View viewScaleMore;

  private View viewScaleOriginal;

  private View viewScaleNormalize;

  private View viewAngle0;

  private View viewAngle90;

  private View viewAngle180;

  private View viewAngle270;

  private View viewAngleLess;

  private View viewAngleMore;

  private View viewRefXLess;

  private View viewRefXMore;

  private View viewRefYLess;

  private View viewRefYMore;

  private View viewButtonScale;

  private View viewButtonPoint;

  private View viewButtonAngle;

  private View viewButtonSave;

  /**
   * Needs source to hold the full layout. Every lookup is required, so one missing or mistyped
   * view aborts the whole binding with an exception before any later listener is attached.
   */
  public ActivityPointSymbolsSymbolEdit_ViewBinding(ActivityPointSymbolsSymbolEdit target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and castView fails if the view is not a
    // ViewPointSymbol; the quoted text names the field in that error message.
    target.m_oSymbolView = Utils.castView(Utils.findRequiredView(source, R.id.symbolView, "field 'm_oSymbolView'"), R.id.symbolView, "field 'm_oSymbolView'", ViewPointSymbol.class);
    // The four layouts are bound as LinearLayout, so giving any of them a layout type that is not
    // a LinearLayout makes castView fail here.
    target.m_oLayoutScale = Utils.castView(Utils.findRequiredView(source, R.id.layoutScale, "field 'm_oLayoutScale'"), R.id.layoutScale, "field 'm_oLayoutScale'", LinearLayout.class);
    target.m_oLayoutScalePredef = Utils.castView(Utils.findRequiredView(source, R.id.layoutScalePredef, "field 'm_oLayoutScalePredef'"), R.id.layoutScalePredef, "field 'm_oLayoutScalePredef'", LinearLayout.class);
    target.m_oLayoutPoint = Utils.castView(Utils.findRequiredView(source, R.id.layoutPoint, "field 'm_oLayoutPoint'"), R.id.layoutPoint, "field 'm_oLayoutPoint'", LinearLayout.class);
    target.m_oLayoutAngle = Utils.castView(Utils.findRequiredView(source, R.id.layoutAngle, "field 'm_oLayoutAngle'"), R.id.layoutAngle, "field 'm_oLayoutAngle'", LinearLayout.class);
    // The four numeric entry fields must be EditText_new or a subtype of it, since castView checks
    // against that class.
    target.m_oEditScale = Utils.castView(Utils.findRequiredView(source, R.id.etScale, "field 'm_oEditScale'"), R.id.etScale, "field 'm_oEditScale'", EditText_new.class);
    target.m_oEditAngle = Utils.castView(Utils.findRequiredView(source, R.id.etAngle, "field 'm_oEditAngle'"), R.id.etAngle, "field 'm_oEditAngle'", EditText_new.class);
    target.m_oEditRefX = Utils.castView(Utils.findRequiredView(source, R.id.etReferenceX, "field 'm_oEditRefX'"), R.id.etReferenceX, "field 'm_oEditRefX'", EditText_new.class);
    target.m_oEditRefY = Utils.castView(Utils.findRequiredView(source, R.id.etReferenceY, "field 'm_oEditRefY'"), R.id.etReferenceY, "field 'm_oEditRefY'", EditText_new.class);
    // Buttons are only looked up, not cast, because they serve only as View for click listeners;
    // the text names the handler method in any lookup error.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onButtonBack'");
    viewButtonBack = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it,
    // so a fast double tap runs the handler once. Its enabled flag is shared by all such
    // listeners, so near-simultaneous taps on two of these buttons also run only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target here is the captured constructor parameter, not the field, so nulling the field
        // in unbind would not stop this call; only detaching the listener there does.
        target.onButtonBack();
      }
    });
    // Every block from here on has the same shape. Adding a button needs a new field, a block here
    // and a matching pair of lines in unbind, or its listener will outlive the binding.
    view = Utils.findRequiredView(source, R.id.btnScaleLess, "method 'onButtonScaleLess'");
    viewScaleLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonScaleLess();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnScaleMore, "method 'onButtonScaleMore'");
    viewScaleMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonScaleMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnScaleOriginal, "method 'onButtonScaleOriginal'");
    viewScaleOriginal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonScaleOriginal();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnScaleNormalize, "method 'onButtonScaleNormalize'");
    viewScaleNormalize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonScaleNormalize();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAngle0, "method 'onButtonAngle0'");
    viewAngle0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngle0();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAngle90, "method 'onButtonAngle90'");
    viewAngle90 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngle90();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAngle180, "method 'onButtonAngle180'");
    viewAngle180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngle180();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAngle270, "method 'onButtonAngle270'");
    viewAngle270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngle270();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAngleLess, "method 'onButtonAngleLess'");
    viewAngleLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngleLess();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAngleMore, "method 'onButtonAngleMore'");
    viewAngleMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngleMore();
      }
    });
    // Reference X and Y each have a decrease button and an increase button, wired to separate
    // handlers.
    view = Utils.findRequiredView(source, R.id.btnRefXLess, "method 'onButtonReferenceXLess'");
    viewRefXLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonReferenceXLess();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRefXMore, "method 'onButtonReferenceXMore'");
    viewRefXMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonReferenceXMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRefYLess, "method 'onButtonReferenceYLess'");
    viewRefYLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonReferenceYLess();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRefYMore, "method 'onButtonReferenceYMore'");
    viewRefYMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonReferenceYMore();
      }
    });
    // The scale, point and angle buttons share names with the layouts bound above, but this class
    // does not connect them; each one only calls its own handler.
    view = Utils.findRequiredView(source, R.id.button_scale, "method 'onButtonScale'");
    viewButtonScale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonScale();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_point, "method 'onButtonPoint'");
    viewButtonPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPoint();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_angle, "method 'onButtonAngle'");
    viewButtonAngle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAngle();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onButtonSave'");
    viewButtonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSave();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityPointSymbolsSymbolEdit target = this.target;
    // A null target means unbind already ran; a second call is treated as an error and throws
    // rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views are released, so if a later line throws, a repeat call
    // still stops at the guard.
    this.target = null;

    // Nulling the activity's view fields stops it from holding the old view tree; any later use of
    // them in the activity will see null.
    target.m_oSymbolView = null;
    target.m_oLayoutScale = null;
    target.m_oLayoutScalePredef = null;
    target.m_oLayoutPoint = null;
    target.m_oLayoutAngle = null;
    target.m_oEditScale = null;
    target.m_oEditAngle = null;
    target.m_oEditRefX = null;
    target.m_oEditRefY = null;

    // Each listener is removed before its reference is dropped, because the listener holds the
    // activity and would otherwise keep calling its handlers after unbinding.
    viewButtonBack.setOnClickListener(null);
    viewButtonBack = null;
    viewScaleLess.setOnClickListener(null);
    viewScaleLess = null;
    viewScaleMore.setOnClickListener(null);
    viewScaleMore = null;
    viewScaleOriginal.setOnClickListener(null);
    viewScaleOriginal = null;
    viewScaleNormalize.setOnClickListener(null);
    viewScaleNormalize = null;
    viewAngle0.setOnClickListener(null);
    viewAngle0 = null;
    viewAngle90.setOnClickListener(null);
    viewAngle90 = null;
    viewAngle180.setOnClickListener(null);
    viewAngle180 = null;
    viewAngle270.setOnClickListener(null);
    viewAngle270 = null;
    viewAngleLess.setOnClickListener(null);
    viewAngleLess = null;
    viewAngleMore.setOnClickListener(null);
    viewAngleMore = null;
    viewRefXLess.setOnClickListener(null);
    viewRefXLess = null;
    viewRefXMore.setOnClickListener(null);
    viewRefXMore = null;
    viewRefYLess.setOnClickListener(null);
    viewRefYLess = null;
    viewRefYMore.setOnClickListener(null);
    viewRefYMore = null;
    viewButtonScale.setOnClickListener(null);
    viewButtonScale = null;
    viewButtonPoint.setOnClickListener(null);
    viewButtonPoint = null;
    viewButtonAngle.setOnClickListener(null);
    viewButtonAngle = null;
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;
  }
}
