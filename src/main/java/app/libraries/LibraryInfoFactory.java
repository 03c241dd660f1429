/*
 * A single shared factory builds a LibraryInfoComponent from the container's set of LibraryVersion
 * objects and the LibraryInfoSource instance; the private constructor keeps INSTANCE the only one.
 */
package app.libraries;

import components.ComponentContainer;
import components.ComponentFactory;

final class LibraryInfoFactory implements ComponentFactory {
  private static final LibraryInfoFactory INSTANCE = new LibraryInfoFactory();

  @Override
  public Object create(ComponentContainer container) {
    return new LibraryInfoComponent(container.setOf(LibraryVersion.class), LibraryInfoSource.getInstance());
  }

  private LibraryInfoFactory() {
  }

  public static ComponentFactory getComponent() {
    return INSTANCE;
  }
}
