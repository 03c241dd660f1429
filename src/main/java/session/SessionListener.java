/*
 * Extends DxfParserListener with onSession, which receives another DxfParserListener.
 */
package session;

import app.dxf.DxfParserListener;

public interface SessionListener extends DxfParserListener {


	public void onSession( DxfParserListener listener );
}
