package model;

/**
 * Base of an adjustment network (survey.network.NetworkAdjuster) and of its elements
 * (survey.network.Observation: its points and observations). The subclass passes the version of its layout (1); nothing else is shared.
 */
public abstract class BaseElement {
    protected final int version;

    protected BaseElement(int version) {
        this.version = version;
    }
}
