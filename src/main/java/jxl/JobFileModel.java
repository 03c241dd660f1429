package jxl;

/**
 * The coordinate-system part of a JobXML (.jxl) job file: the system name and its environment.
 */
public class JobFileModel {
    String strName = "";
    final Environment2 environment = new Environment2();

    public String getStrName() {
        return strName;
    }

    public Environment2 getEnvironment() {
        return environment;
    }
}
