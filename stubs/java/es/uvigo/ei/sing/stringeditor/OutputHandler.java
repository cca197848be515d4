// Stand-in for the string-editor robot library's OutputHandler (the library is not served by any
// registry): receives a robot's outputs.
package es.uvigo.ei.sing.stringeditor;

public interface OutputHandler {

	/** A piece of the current output. */
	void pushOutput(String output);

	/** The current output is complete. */
	void outputFinished();

	/** The robot has given all its outputs. */
	void allFinished();
}
