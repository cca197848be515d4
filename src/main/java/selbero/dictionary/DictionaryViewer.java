/*
 * Configures the facades locally and prints the records the dictionary returns for SMURF2.
 */
package selbero.dictionary;

import selbero.FacadeController;

public class DictionaryViewer {

	public static void main(String args[]) {
		FacadeController.configureLocal();

		System.out.println(DictionaryFacade.getRecordForContent("SMURF2"));

	}

}
