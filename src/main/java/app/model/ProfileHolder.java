/*
 * A class constructed from a DisconnectReason, with no fields or methods.
 */
package app.model;

import app.io.DisconnectReason;

public class ProfileHolder {

  public ProfileHolder(DisconnectReason disconnectReason) {
  }

}
