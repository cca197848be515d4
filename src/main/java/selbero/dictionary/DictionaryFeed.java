/*
 * Entry point that sets the facades to local mode and then calls algo_mas.
 */
package selbero.dictionary;

import selbero.FacadeController;

public class DictionaryFeed {

	private static void algo_mas() {
	}
	
	
	
	
	private static void uno() {
	}




	public static void main(String[] args) {
		FacadeController.configureLocal();
		algo_mas();	
			
	}
}
