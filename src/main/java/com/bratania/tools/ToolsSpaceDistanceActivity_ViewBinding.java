/*
 * Connects ToolsSpaceDistanceActivity to its inflated layout. The constructor looks up the six
 * coordinate EditTexts by id, casts them, and stores them directly into the activity's
 * package-private fields. It then finds eight buttons and gives each a ClickListener whose doClick
 * calls the matching handler on the activity. The target parameter is final so the anonymous
 * listeners can capture it. unbind has an empty body, so after it is called the fields and
 * listeners stay set.
 */
package com.bratania.tools;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ToolsSpaceDistanceActivity_ViewBinding implements Unbinder
{
  @SuppressWarnings("UnusedDeclaration")
  private View calculateButton;
  @SuppressWarnings("UnusedDeclaration")
  private View pickFromCad1Button;
  @SuppressWarnings("UnusedDeclaration")
  private View pickFromCad2Button;
  @SuppressWarnings("UnusedDeclaration")
  private View startFromLibButton;
  @SuppressWarnings("UnusedDeclaration")
  private View endFromLibButton;
  @SuppressWarnings("UnusedDeclaration")
  private View startFromGpsButton;
  @SuppressWarnings("UnusedDeclaration")
  private View endFromGpsButton;
  @SuppressWarnings("UnusedDeclaration")
  private View exitButton;

  public ToolsSpaceDistanceActivity_ViewBinding(final ToolsSpaceDistanceActivity target, View view)
  {
    // The string argument names the field being bound, and the same id is passed both to the
    // lookup and to the cast.
    target.edP1Coord1 = ViewFinder.castRequiredView(ViewFinder.findRequiredView(view, R.id.editText_P1_Coord1, "field 'edP1Coord1'"), R.id.editText_P1_Coord1, "field 'edP1Coord1'", EditText.class);
    target.edP1Coord2 = ViewFinder.castRequiredView(ViewFinder.findRequiredView(view, R.id.editText_P1_Coord2, "field 'edP1Coord2'"), R.id.editText_P1_Coord2, "field 'edP1Coord2'", EditText.class);
    target.edP1Coord3 = ViewFinder.castRequiredView(ViewFinder.findRequiredView(view, R.id.editText_P1_Coord3, "field 'edP1Coord3'"), R.id.editText_P1_Coord3, "field 'edP1Coord3'", EditText.class);
    target.edP2Coord1 = ViewFinder.castRequiredView(ViewFinder.findRequiredView(view, R.id.editText_P2_Coord1, "field 'edP2Coord1'"), R.id.editText_P2_Coord1, "field 'edP2Coord1'", EditText.class);
    target.edP2Coord2 = ViewFinder.castRequiredView(ViewFinder.findRequiredView(view, R.id.editText_P2_Coord2, "field 'edP2Coord2'"), R.id.editText_P2_Coord2, "field 'edP2Coord2'", EditText.class);
    target.edP2Coord3 = ViewFinder.castRequiredView(ViewFinder.findRequiredView(view, R.id.editText_P2_Coord3, "field 'edP2Coord3'"), R.id.editText_P2_Coord3, "field 'edP2Coord3'", EditText.class);
    // Each button is tied to exactly one handler by name in its listener, so renaming a handler on
    // the activity also requires changing the call here.
    calculateButton = ViewFinder.findRequiredView(view, R.id.button_calculate, "method 'OnBtnCalculateClick'");
    calculateButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnCalculateClick();
      }
    });
    pickFromCad1Button = ViewFinder.findRequiredView(view, R.id.button_pickfromcad1, "method 'OnBtnPickFromCAD1Clicked'");
    pickFromCad1Button.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnPickFromCAD1Clicked();
      }
    });
    pickFromCad2Button = ViewFinder.findRequiredView(view, R.id.button_pickfromcad2, "method 'OnBtnPickFromCAD2Clicked'");
    pickFromCad2Button.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnPickFromCAD2Clicked();
      }
    });
    // The library and GPS buttons use btn_ ids, while calculate, CAD and exit use button_ ids;
    // each id must exist in the layout this view belongs to.
    startFromLibButton = ViewFinder.findRequiredView(view, R.id.btn_start_from_lib, "method 'OnBtnStartFromLibClicked'");
    startFromLibButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnStartFromLibClicked();
      }
    });
    endFromLibButton = ViewFinder.findRequiredView(view, R.id.btn_end_from_lib, "method 'OnBtnEndFromLib'");
    endFromLibButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnEndFromLib();
      }
    });
    startFromGpsButton = ViewFinder.findRequiredView(view, R.id.btn_start_from_gps, "method 'OnBtnStartFromGPSClicked'");
    startFromGpsButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnStartFromGPSClicked();
      }
    });
    endFromGpsButton = ViewFinder.findRequiredView(view, R.id.btn_end_from_gps, "method 'OnBtnEndFromGPSClicked'");
    endFromGpsButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnEndFromGPSClicked();
      }
    });
    // Exit only finishes the activity; no result is set for the caller.
    exitButton = ViewFinder.findRequiredView(view, R.id.button_exit, "method 'OnBtnExitClick'");
    exitButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnExitClick();
      }
    });
  }

  /**
   * Left empty: the listeners and fields set by the constructor are not cleared.
   */
  @Override
  public void unbind()
  {
  }
}
