package org.meteogroup.jbrotli.libloader;

/**
 * Outcome of a LibraryLoader run: whether the libraries came from the system library path.
 */
class LoaderResult {

	private boolean loadedFromSystemLibraryPath;

	void setLoadedFromSystemLibraryPath(boolean loadedFromSystemLibraryPath) {
		this.loadedFromSystemLibraryPath = loadedFromSystemLibraryPath;
	}

	boolean isLoadedFromSystemLibraryPath() {
		return loadedFromSystemLibraryPath;
	}
}
