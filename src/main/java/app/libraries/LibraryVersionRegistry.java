/*
 * Creates components that add LibraryVersion entries. registerLibrary wraps fixed strings
 * immediately, while registerLibraryWithContext requires a Context and leaves the version lookup
 * to LibraryVersionFactory.
 */
package app.libraries;

import android.content.Context;

import components.Component;
import components.Dependency;

public class LibraryVersionRegistry {
  /**
   * A null name or version throws NullPointerException here, at registration.
   */
  public static Component<?> registerLibrary(String libraryName, String version) {
    return Component.of(new AutoValue_LibraryVersion(libraryName, version), LibraryVersion.class);
  }

  public static Component<?> registerLibraryWithContext(String libraryName, VersionExtractor<Context> versionExtractor) {
    Component.Builder builder = Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(LibraryVersionFactory.create(libraryName, versionExtractor));
    return builder.build();
  }

  public interface VersionExtractor<T> {
    String extractVersion(T context);
  }
}
