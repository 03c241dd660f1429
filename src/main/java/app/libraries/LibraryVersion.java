/*
 * Value type pairing a library name with a version string.
 */
package app.libraries;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class LibraryVersion {
  public abstract String getLibraryName();

  public abstract String getVersion();
}
