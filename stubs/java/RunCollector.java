// Stand-in for the compliance client that loads collectors: runs the collector class named on the
// command line as the client does, through a CollectorClassLoader, and prints every message it
// returns: a table's name and rows (row 0 holds the column names), or the error it carries.
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

public class RunCollector {

	public static void main(String[] args) throws Exception {
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[classPath.length];
		for (int i = 0; i < classPath.length; i++) {
			urls[i] = new File(classPath[i]).toURI().toURL();
		}
		ClassLoader loader = new CollectorClassLoader(args[0], urls, RunCollector.class.getClassLoader());
		CollectorV2 collector = (CollectorV2) loader.loadClass(args[0]).newInstance();

		for (Message message : collector.executeV2()) {
			if (message.getMessageId() != null) {
				System.out.println("Error " + message.getMessageId() + ": " + message.getText());
				continue;
			}
			System.out.println("Table " + message.getTableName());
			for (Object row : message.getDataVector()) {
				System.out.println("  " + Arrays.asList((Object[]) row));
			}
		}
	}
}
