/*
 * Builds a LibraryVersion when the container requests one, reading the version through the
 * extractor from the container's Context.
 */
package app.libraries;

import android.content.Context;

import components.ComponentContainer;
import components.ComponentFactory;

final class LibraryVersionFactory implements ComponentFactory {
  private final String libraryName;
  private final LibraryVersionRegistry.VersionExtractor extractor;

  @Override
  public Object create(ComponentContainer container) {
    // If the extractor returns a null version, the AutoValue_LibraryVersion constructor throws
    // NullPointerException.
    String versionName = extractor.extractVersion((Context) container.get(Context.class));
    return new AutoValue_LibraryVersion(libraryName, versionName);
  }

  private LibraryVersionFactory(String libraryName, LibraryVersionRegistry.VersionExtractor extractor) {
    this.libraryName = libraryName;
    this.extractor = extractor;
  }

  public static ComponentFactory create(String libraryName, LibraryVersionRegistry.VersionExtractor extractor) {
    return new LibraryVersionFactory(libraryName, extractor);
  }
}
