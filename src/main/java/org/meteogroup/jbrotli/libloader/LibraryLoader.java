/*
 * Loads the given native libraries through the JVM library path and records the outcome in a
 * LoaderResult that getResult exposes; helpers map os.name and os.arch onto the OS and ARCH
 * constant names.
 */
package org.meteogroup.jbrotli.libloader;

import java.util.Locale;

/**
 * Utility class, which tries to load a native library.
 */
class LibraryLoader {

	private LoaderResult loaderResult;
	private String[] libNames;

	LibraryLoader(String... libNames) {
		this.loaderResult = new LoaderResult();
		this.libNames = libNames;
	}

	boolean trySystemLibraryLoading() {
		// All-or-nothing: the first UnsatisfiedLinkError stops the loop and records false, though
		// libraries loaded earlier stay loaded.
		try {
			for (String libName : libNames) {
				System.loadLibrary(libName);
			}
			this.loaderResult.setLoadedFromSystemLibraryPath(true);
			return true;
		} catch (UnsatisfiedLinkError e) {
			this.loaderResult.setLoadedFromSystemLibraryPath(false);
			return false;
		}
	}

	LoaderResult getResult() {
		return this.loaderResult;
	}

	private String determineOS() {
		// Locale.US keeps lower-casing independent of the default locale; unmatched names come
		// back as this lower-cased string.
		String os = System.getProperty("os.name").toLowerCase(Locale.US);
		if (OS.LINUX.matches(os)) {
			os = OS.LINUX.name;
		} else if (OS.WIN32.matches(os)) {
			os = OS.WIN32.name;
		} else if (OS.OSX.matches(os)) {
			os = OS.OSX.name;
		}
		return os;
	}

	private String determineArch() {
		// Any architecture matching none of the three constants is returned lower-cased as
		// reported.
		String arch = System.getProperty("os.arch").toLowerCase(Locale.US);
		if (ARCH.X86_AMD64.matches(arch)) {
			arch = ARCH.X86_AMD64.name;
		} else if (ARCH.X86.matches(arch)) {
			arch = ARCH.X86.name;
		} else if (ARCH.ARM32_VFP_HFLT.matches(arch)) {
			arch = ARCH.ARM32_VFP_HFLT.name;
		}
		return arch;
	}
}
