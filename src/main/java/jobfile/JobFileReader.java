package jobfile;

import app.jobfile.CalibrationPointPairHandler;
import app.jobfile.CoordinateSystemHandler;
import app.jobfile.DisplaySettingsHandler;
import app.jobfile.JobFileHandler;
import app.jobfile.PointReductionHandler;
import model.JobFileModel;
import xml.TagParser;

/**
 * Reads a JobXML job file into a JobFileModel through the app.jobfile handlers. load gives 1 when read,
 * 2 when the file is missing, 3 when unreadable, 4 on a parse error.
 */
public class JobFileReader extends TagParser {

    private final JobFileModel model;

    public JobFileReader(JobFileModel model) {
        this.model = model;
    }

    @Override
    protected void init() {
        register(new JobFileHandler(model));
        register(new CoordinateSystemHandler(model));
        register(new CalibrationPointPairHandler(model));
        register(new PointReductionHandler(model));
        register(new DisplaySettingsHandler(model));
    }

    public int load(String fileName) {
        return parseFile(fileName);
    }
}
