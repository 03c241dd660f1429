package model;

import java.util.ArrayList;
import java.util.List;

/** What the job-file handlers (app.jobfile) read from a JobXML file: its name, environment and reduced points. */
public class JobFileModel {

    private String jobName = "";
    private final Environment2 environment = new Environment2();
    private final List<ReductionPoint> reductions = new ArrayList<>();

    public String getName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public Environment2 getEnvironment() {
        return environment;
    }

    public List<ReductionPoint> getReductions() {
        return reductions;
    }
}
