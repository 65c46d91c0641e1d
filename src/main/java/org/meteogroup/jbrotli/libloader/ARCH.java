package org.meteogroup.jbrotli.libloader;

import java.util.Arrays;

/**
 * Processor architectures with a shared short name; matches() takes the lower-cased os.arch value.
 */
enum ARCH {
	X86_AMD64("x86_amd64", "amd64", "x86_64"),
	X86("x86", "x86", "i386", "i486", "i586", "i686"),
	ARM32_VFP_HFLT("arm32_vfp_hflt", "arm");

	final String name;
	private final String[] values;

	ARCH(String name, String... values) {
		this.name = name;
		this.values = values;
	}

	boolean matches(String arch) {
		return Arrays.asList(values).contains(arch);
	}
}
