/*
 * Concrete point list whose stakeAt and refresh do nothing. The file-pick callbacks load into it.
 */
package com.bratania.survey.teltanex;

import app.map.overlay.ScreenProjection;

public class TeltanexPointListDefault extends TeltanexPointList {
  @Override
  public void stakeAt(int index, ScreenProjection projection) {}

  @Override
  public void refresh() {}
}
