/*
 * Connects the fast-coding fragment to its inflated layout. It assigns the three row fields, then
 * gives each of the twelve code buttons and the two page buttons a click listener that calls the
 * matching fragment method. Each button view is kept so unbind can detach its listener and drop
 * the reference.
 */
package com.bratania.survey;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

/** @noinspection ALL*/
public class fragment_fastcoding_ViewBinding implements Unbinder {
  /**
   * Views held only so unbind can remove their listeners.
   */
  private View btnFastCode1;
  private View btnFastCode2;
  private View btnFastCode3;
  private View btnFastCode4;
  private View btnFastCode5;
  private View btnFastCode6;
  private View btnFastCode7;
  private View btnFastCode8;
  private View btnFastCode9;
  private View btnFastCode10;
  private View btnFastCode11;
  private View btnFastCode12;
  private View btnPrevPage;
  private View btnNextPage;

  /**
   * target is the fragment and source its inflated root; each lookup's string names the field or
   * method it serves.
   */
  public fragment_fastcoding_ViewBinding(final fragment_fastcoding target, View source) {
    View view;
    target.llRow1 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.layout_fastcoding_r1, "field 'llRow1'"), R.id.layout_fastcoding_r1, "field 'llRow1'", LinearLayout.class);
    target.llRow2 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.layout_fastcoding_r2, "field 'llRow2'"), R.id.layout_fastcoding_r2, "field 'llRow2'", LinearLayout.class);
    target.llRow3 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.layout_fastcoding_r3, "field 'llRow3'"), R.id.layout_fastcoding_r3, "field 'llRow3'", LinearLayout.class);
    // Position 0 in buttonIds, so it selects item 12p on page p. The listener passes the clicked
    // view so the handler can read its id and enabled state.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_1, "method 'OnFastCodeBtnClickedX'");
    btnFastCode1 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 1: item 12p + 1 on page p.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_2, "method 'OnFastCodeBtnClickedX'");
    btnFastCode2 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 2: item 12p + 2, ending the first row.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_3, "method 'OnFastCodeBtnClickedX'");
    btnFastCode3 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 3: item 12p + 3, starting the second row.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_4, "method 'OnFastCodeBtnClickedX'");
    btnFastCode4 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 4: item 12p + 4 on page p.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_5, "method 'OnFastCodeBtnClickedX'");
    btnFastCode5 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 5: item 12p + 5, ending the second row.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_6, "method 'OnFastCodeBtnClickedX'");
    btnFastCode6 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 6: item 12p + 6, starting the third row.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_7, "method 'OnFastCodeBtnClickedX'");
    btnFastCode7 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 7: item 12p + 7 on page p.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_8, "method 'OnFastCodeBtnClickedX'");
    btnFastCode8 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 8: item 12p + 8, ending the third row.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_9, "method 'OnFastCodeBtnClickedX'");
    btnFastCode9 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 9: item 12p + 9, starting the fourth row.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_10, "method 'OnFastCodeBtnClickedX'");
    btnFastCode10 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 10: item 12p + 10 on page p.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_11, "method 'OnFastCodeBtnClickedX'");
    btnFastCode11 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Position 11, the last on a page: item 12p + 11; the next page starts at 12p + 12.
    view = ViewFinder.findRequiredView(source, R.id.btn_fastcode_12, "method 'OnFastCodeBtnClickedX'");
    btnFastCode12 = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFastCodeBtnClickedX(p0);
      }
    });
    // Previous page; the handler takes no view, so the clicked view is not passed.
    view = ViewFinder.findRequiredView(source, R.id.ib_fastcoding_ppage, "method 'OnBtnPrevCodePage'");
    btnPrevPage = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnPrevCodePage();
      }
    });
    // Next page, forwarded the same way.
    view = ViewFinder.findRequiredView(source, R.id.ib_fastcoding_npage, "method 'OnBtnNextCodePage'");
    btnNextPage = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnNextCodePage();
      }
    });
  }

  /**
   * Reverses the constructor: detaches every stored listener, then clears the references.
   */
  @Override
  public void unbind() {
    View[] views = {btnFastCode1, btnFastCode2, btnFastCode3, btnFastCode4, btnFastCode5, btnFastCode6,
        btnFastCode7, btnFastCode8, btnFastCode9, btnFastCode10, btnFastCode11, btnFastCode12, btnPrevPage, btnNextPage};
    // Unbinding twice throws, as the other bindings do.
    if (btnPrevPage == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, clicks on these views no longer reach the fragment.
    for (View v : views) {
      v.setOnClickListener(null);
    }
    // btnPrevPage becoming null is what the guard above tests on a second call.
    btnFastCode1 = btnFastCode2 = btnFastCode3 = btnFastCode4 = btnFastCode5 = btnFastCode6 = null;
    btnFastCode7 = btnFastCode8 = btnFastCode9 = btnFastCode10 = btnFastCode11 = btnFastCode12 = null;
    btnPrevPage = btnNextPage = null;
  }
}
