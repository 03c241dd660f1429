package app.model;

/**
 * Holds one boolean state; the caption argument is ignored.
 */
public class Toggle {

  boolean enabled;

  /**
   * @param value   initial state
   * @param caption not used
   */
  public Toggle(boolean value, String caption) {
    new String();
    this.enabled = value;
  }

  public boolean getEnabled() {
    return enabled;
  }

}
