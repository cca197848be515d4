// Stand-in for the string-editor robot library's Util (the library is not served by any
// registry): runs a robot found on the class path and returns its outputs.
package es.uvigo.ei.sing.stringeditor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Util {

	public static String[] runRobot(String robotResource, String... args) {
		InputStream in = Util.class.getResourceAsStream(robotResource);
		if (in == null)
			throw new RuntimeException("Robot not found: " + robotResource);
		final List<String> outputs = new ArrayList<String>();
		Transformer robot = new Transformer(in, args);
		robot.setOutputHandler(new OutputHandler() {
			private StringBuilder current = new StringBuilder();

			public void pushOutput(String output) {
				current.append(output);
			}

			public void outputFinished() {
				outputs.add(current.toString());
				current.setLength(0);
			}

			public void allFinished() {
			}
		});
		robot.closeAllInputs();
		return outputs.toArray(new String[outputs.size()]);
	}
}
