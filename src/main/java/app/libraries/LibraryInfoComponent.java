/*
 * Produces a space-separated list of name/version entries. Entries from the LibraryVersion set
 * injected at construction are formatted once; entries from LibraryInfoSource are formatted on
 * every getLibraryInfo call and appended after them.
 */
package app.libraries;

import java.util.Iterator;
import java.util.Set;

import components.Component;
import components.Dependency;

public class LibraryInfoComponent implements LibraryInfo {

	LibraryInfoComponent(Set<LibraryVersion> passed, LibraryInfoSource libraryInfoSource) {
		libraryString = formatLibraries(passed);
		libraries = libraryInfoSource;
	}

	/**
	 * Entries follow the set's iteration order, with no trailing space: two entries give "a/1
	 * b/2", and an empty set gives an empty string.
	 */
	private static String formatLibraries(Set<LibraryVersion> libraries) {
		StringBuilder builder = new StringBuilder();
		Iterator<LibraryVersion> iterator = libraries.iterator();
		while (iterator.hasNext()) {
			LibraryVersion libraryInfo = iterator.next();
			builder.append(libraryInfo.getLibraryName());
			builder.append('/');
			builder.append(libraryInfo.getVersion());
			if (iterator.hasNext()) {
				builder.append(' ');
			}
		}
		return builder.toString();
	}

	private final String libraryString;
	private final LibraryInfoSource libraries;

	public static Component<LibraryInfo> component() {
		Component.Builder builder = Component.builder(LibraryInfo.class);
		builder.add(Dependency.setOf(LibraryVersion.class));
		builder.factory(LibraryInfoFactory.getComponent());
		return builder.build();
	}

	@Override
	public String getLibraryInfo() {
		if (libraries.getLibraries().isEmpty()) {
			return libraryString;
		}
		// These two checks stop a stray leading or trailing space when either part is empty.
		if (libraryString.isEmpty()) {
			return formatLibraries(libraries.getLibraries());
		}
		return libraryString + ' ' + formatLibraries(libraries.getLibraries());
	}
}
