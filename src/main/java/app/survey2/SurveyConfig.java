package app.survey2;

/**
 * Drawing settings of a survey mode, stored in the project (ProjectManager.getSurveyConfig). The
 * subclass gives the defaults and copies its own fields.
 */
public abstract class SurveyConfig {
    public int lineColor;
    public int arrowColor;
    public int textColor;
    public int gridColor;
    public int shadowColor;
    public int fillColor;
    public int highlightFillColor;

    public abstract <T extends SurveyConfig> void copyFrom(T config);

    public abstract void resetDefaults();
}
