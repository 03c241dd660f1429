package startup;

import app.survey2.ServiceSettings;

/**
 * Start-up choices of the SP flavours, kept in the service settings ("yes" turns an option on, as
 * for the other service options).
 */
public final class StartupSettings {
    private static final StartupSettings instance = new StartupSettings();

    private StartupSettings() {
    }

    public static StartupSettings getInstance() {
        return instance;
    }

    /**
     * Whether the main screen opens the survey by itself on its first resume.
     */
    public boolean isAutoOpenSurvey() {
        return ServiceSettings.getInstance().getString("autoopensurvey", "").equals("yes");
    }
}
