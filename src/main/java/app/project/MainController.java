package app.project;

import geodesy2.ProjectionContext;

/**
 * Primary controller, so opening and closing projects here resets the shared survey state.
 */
public class MainController extends BaseSurveyController {
    private static MainController instance;

    protected MainController() {
        super(true);
    }

    public static synchronized MainController getInstance() {
        if (instance == null)
            instance = new MainController();
        return instance;
    }

    /**
     * Null when the license version is below 4.
     */
    public static ProjectionContext getGeoManager() {
        return getInstance().state.geoManager;
    }
}
