/*
 * Combines parser callbacks and context setting with finish, reset and a section name.
 */
package app.dxf.reader;

import app.dxf.DxfParserListener;

public interface Section extends SectionHost, DxfParserListener {

  public void finish();

  public void reset();

  public String getName();
  
}
