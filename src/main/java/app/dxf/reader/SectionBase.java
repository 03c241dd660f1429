/*
 * Stores the drawing given to setContext for subclasses to read and fill.
 */
package app.dxf.reader;

import app.dxf.tabledata.Drawing;

public abstract class SectionBase implements Section {

  protected Drawing context;
  
  @Override
  public void setContext(Drawing drawing) {
    this.context = drawing;
  }
  
}
