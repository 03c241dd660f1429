package device;

import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;

import app.instrument.InstrumentModel;
import app.instrument.TotalStationDriver;
import app.survey.device.R15Profile;
import device.command.BrataniaR35Driver;
import device.protocol.SimulatedInstrument;
import device.queue.BrataniaR25Driver;
import instrument.r80.BrataniaR80Device;

/**
 * The active survey device (GNSS receiver or total station). The choice is kept in the system
 * configuration ("activesurveydevtype"), so it survives a restart. It also holds the driver of the
 * total station whose protocol the device stream detected.
 */
public class SurveyDeviceManager {
    private static SurveyDeviceManager instance;

    private TotalStationDriver driver;

    public static synchronized SurveyDeviceManager getInstance() {
        if (instance == null) {
            instance = new SurveyDeviceManager();
        }
        return instance;
    }

    public SurveyDeviceType getDeviceType() {
        return SystemConfig.getInstance().getActiveSurveyDevType();
    }

    public void setDeviceType(SurveyDeviceType type) {
        SystemConfig config = SystemConfig.getInstance();
        if (config.getActiveSurveyDevType() != type) {
            config.setActiveSurveyDevType(type);
            config.save(false);
        }
    }

    /** The driver of the connected total station, or null when no supported model is set. */
    public TotalStationDriver getDriver() {
        return driver;
    }

    /** Picks the driver for the model; a driver that already supports it is kept. */
    public synchronized void setModel(InstrumentModel model) {
        if (driver != null && driver.supportsModel(model)) {
            return;
        }
        switch (model) {
            case BrataniaR15:
                driver = new R15Profile(model);
                break;
            case BrataniaR25:
                driver = new BrataniaR25Driver(model);
                break;
            case BrataniaR35:
                driver = new BrataniaR35Driver(model);
                break;
            case BrataniaR80:
                driver = new BrataniaR80Device(model);
                break;
            case GeoMax_GEOCOM:
                driver = new SimulatedInstrument(model);
                break;
            default:
                driver = null;
                break;
        }
    }
}
