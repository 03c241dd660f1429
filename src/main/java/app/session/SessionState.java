/*
 * Keeps one static session id; initSession stores it, then resets and reloads the shared
 * projection state.
 */
package app.session;

import app.geo.projection.BaseProjection;

public class SessionState {

	static private String sessionId = "";

	public static String getSessionId(){
		return sessionId;
	}

	public static boolean initSession(String sessionId){
		boolean state = false;
		try{
			SessionState.sessionId = sessionId;
			BaseProjection.reset();
			BaseProjection.reload();

			state = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Stays false if reset or reload threw, though the new id has already been stored by then.
		return state;
	}
}
