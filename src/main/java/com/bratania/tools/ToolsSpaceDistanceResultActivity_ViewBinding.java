/*
 * Wires the two buttons of ToolsSpaceDistanceResultActivity: button_exit calls OnBtnExitClick and
 * button_close calls OnBtnCloseClick, each through a ClickListener. No text views are bound here;
 * the activity finds those itself with findViewById. unbind is empty, so the listeners stay
 * attached.
 */
package com.bratania.tools;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ToolsSpaceDistanceResultActivity_ViewBinding implements Unbinder
{
  @SuppressWarnings("UnusedDeclaration")
  private View exitButton;
  @SuppressWarnings("UnusedDeclaration")
  private View closeButton;

  public ToolsSpaceDistanceResultActivity_ViewBinding(final ToolsSpaceDistanceResultActivity target, View view)
  {
    exitButton = ViewFinder.findRequiredView(view, R.id.button_exit, "method 'OnBtnExitClick'");
    exitButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnExitClick();
      }
    });
    closeButton = ViewFinder.findRequiredView(view, R.id.button_close, "method 'OnBtnCloseClick'");
    closeButton.setOnClickListener(new ClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.OnBtnCloseClick();
      }
    });
  }

  @Override
  public void unbind()
  {
  }
}
