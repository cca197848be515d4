// Stand-in for the string-editor robot library's XMLInputOutput (the library is not served by any
// registry): loads a robot file.
package es.uvigo.ei.sing.stringeditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class XMLInputOutput {

	public static Transformer loadTransformer(File robotFile) throws FileNotFoundException {
		return new Transformer(new FileInputStream(robotFile));
	}
}
