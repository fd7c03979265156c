// Stand-in for the compliance client that loads collectors: loads one collector, under the name it
// is registered with, and the classes it brings; the client's own classes (com.ibm.*) are shared.
package com.ibm.jac.client;

import java.net.URL;
import java.net.URLClassLoader;

public class CollectorClassLoader extends URLClassLoader {

	private final String collectorClassName;

	public CollectorClassLoader(String collectorClassName, URL[] urls, ClassLoader parent) {
		super(urls, parent);
		this.collectorClassName = collectorClassName;
	}

	public String getCollectorClassName() {
		return collectorClassName;
	}

	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> loaded = findLoadedClass(name);
		if (loaded == null && !name.startsWith("com.ibm.")) {
			try {
				loaded = findClass(name);
			}
			catch (ClassNotFoundException e) {
				// not the collector's: the client's loader has it
			}
		}
		return loaded != null ? loaded : super.loadClass(name, resolve);
	}
}
