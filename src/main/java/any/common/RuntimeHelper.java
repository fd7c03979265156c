package any.common;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.IOException;

/**
 * Finds and starts the executables that ship with a collector, in ./scripts/<collector name>/ of the
 * client's folder.
 */
public class RuntimeHelper {

	/**
	 * Gives ./scripts/<name>/<fileName>, where name is the collector's registered class name when the
	 * client's CollectorClassLoader loaded it, and its class name otherwise.
	 */
	public static String getRuntimePath(String fileName, Collector collector) {
		ClassLoader classLoader = collector.getClass().getClassLoader();
		// Under the client, the registered name can differ from the class name, and the scripts
		// folder follows that name.
		String name = classLoader instanceof CollectorClassLoader
			? ((CollectorClassLoader) classLoader).getCollectorClassName()
			: collector.getClass().getName();
		return "./scripts/" + name + "/" + fileName;
	}

	/** Starts the collector's executable fileName; IOException when it can't be started. */
	public static Process exec(String fileName, Collector collector) throws IOException {
		// The path is relative, so it resolves against the working directory. The array form keeps
		// a path with blanks as one argument.
		return Runtime.getRuntime().exec(new String[] {getRuntimePath(fileName, collector)});
	}
}
