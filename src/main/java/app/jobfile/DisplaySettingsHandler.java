/*
 * Claims the display settings path so its events are accepted, and returns 1 for each one without
 * changing any state. The JobFileModel passed to the constructor is not stored.
 */
package app.jobfile;

import model.JobFileModel;

import unnamed.AntennaCodes;

import xml.TagHandler;

public class DisplaySettingsHandler implements TagHandler {

    public DisplaySettingsHandler(JobFileModel projectSource) {
    }

    @Override
    public int handle(ParseState ps) {
        // Path below this handler's key; empty for the element itself
        switch (ps.tag.substring(Math.min(ps.tag.length(), 36))) {
            case "":
                switch (AntennaCodes.eventKind(ps.event)) {
                    case 0:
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
        return "jobfile/environment/displaysettings";
    }
}
