/*
 * Anything that can be given the drawing it reads into.
 */
package app.dxf.reader;

import app.dxf.tabledata.Drawing;

public interface SectionHost {

  void setContext(Drawing drawing);

}
