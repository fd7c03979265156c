/*
 * Checks both branches of getRuntimePath: the scripts folder is named after the registered name
 * when a CollectorClassLoader loaded the collector, and after its class name otherwise.
 */
package any.common;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;

import java.net.URL;

import org.junit.Test;

import win.any.DB2UserGroupAuthV1;

public class RuntimeHelperTest {

	@Test
	public void scriptsAreFoundUnderTheRegisteredNameOfACollectorTheClientLoaded() throws Exception {
		URL classes = DB2UserGroupAuthV1.class.getProtectionDomain().getCodeSource().getLocation();
		// The stub loader defines non-com.ibm classes itself, so the loaded collector's class
		// loader is this CollectorClassLoader; its registered name differs from the class name to
		// tell the branches apart.
		ClassLoader loader = new CollectorClassLoader("registered.Name", new URL[] {classes}, getClass().getClassLoader());
		Collector loaded = (Collector) loader.loadClass(DB2UserGroupAuthV1.class.getName()).newInstance();

		assertEquals("./scripts/registered.Name/x.exe", RuntimeHelper.getRuntimePath("x.exe", loaded));
		assertEquals("./scripts/win.any.DB2UserGroupAuthV1/x.exe", RuntimeHelper.getRuntimePath("x.exe", new DB2UserGroupAuthV1()));
	}
}
