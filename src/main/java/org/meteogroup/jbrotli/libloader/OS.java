package org.meteogroup.jbrotli.libloader;

/**
 * Operating systems with a shared short name; matches() takes the lower-cased os.name value.
 */
enum OS {
	LINUX("linux", "linux"),
	WIN32("win32", "windows"),
	OSX("osx", "mac os x");

	final String name;
	private final String prefix;

	OS(String name, String prefix) {
		this.name = name;
		this.prefix = prefix;
	}

	boolean matches(String os) {
		return os.startsWith(prefix);
	}
}
