package gov.nasa.worldwind;

import globe.Globe;
import view.ViewState;

/** Stand-in for WorldWind Android (not served): the navigator holding the camera. */
public class c_2 {
    private final ViewState state = new ViewState(0, 0, 1.0e7, 0, 0, 0, 0);

    /** Copies the camera into result. */
    public ViewState b(Globe globe, ViewState result) {
        ViewState.copy(state, result);
        return result;
    }

    /** Sets the camera. */
    public void e(Globe globe, ViewState value) {
        ViewState.copy(value, state);
    }
}
