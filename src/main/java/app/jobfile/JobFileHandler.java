/*
 * Reads the attributes of the root element and stores the job name in projectSource. Nothing else
 * reaches the model through this handler.
 */
package app.jobfile;

import model.JobFileModel;

import unnamed.AntennaCodes;

import xml.TagHandler;

public class JobFileHandler implements TagHandler {

    private final JobFileModel projectSource;
    public JobFileHandler(JobFileModel projectSource) {
        this.projectSource = projectSource;
    }

    @Override
    public int handle(ParseState ps) {
        // Path below this handler's key; empty for the element itself
        switch (ps.tag.substring(Math.min(ps.tag.length(), 8))) {
            case "":
                switch (AntennaCodes.eventKind(ps.event)) {
                    case 0:
                        // Attributes are read only on the kind-0 event, by index from 0 up to the
                        // attribute count the parser reports.
                        for (int i = 0, c = ps.parser.getAttributeCount();i < c; i++) {
                            String name = ps.parser.getAttributeName(i);
                            String value = ps.parser.getAttributeValue(i);
                            switch (
                                    name.toLowerCase()) {
                                case "schemalocation":
                                break;
                                case "timestamp":
                                break;
                                case "jobname":
                                    // setJobName is called once for each matching attribute, in
                                    // attribute order, with the value exactly as read.
                                    projectSource.setJobName(value);
                                break;
                                case "product":
                                break;
                                case "productdbversion":
                                break;
                                case "productversion":
                                break;
                                case "version":
                                break;
                            }
                        }
                    break;
                    case 1:
                    break;
                    case 2:
                    break;
                }
            break;
        }
        return 1;
    }

    @Override
    public String getKey() {
        return "jobfile";
    }
}
