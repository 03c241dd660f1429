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

    /**
     * The geometry-typed layer that new survey entities go to. The drawing's layers here carry
     * no geometry type of their own, so there is none: null, and the entity type being surveyed
     * (getGeometryType) alone decides the GIS step.
     */
    public layers.LayerTable.LayerInfo getCurrentLayer() {
        return null;
    }

    /** The geometry of the entity being surveyed: its entity type (1 point), -1 when none is set. */
    public synchronized int getGeometryType() {
        return getEntityType();
    }
}
