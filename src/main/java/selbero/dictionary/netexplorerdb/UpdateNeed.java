/*
 * Pairs a type code with local and server metadata for one microarray needing download.
 */
package selbero.dictionary.netexplorerdb;

public interface UpdateNeed {
	public static final int OUTDATED = 1;
	public static final int NOT_IN_LOCAL_BD = 2;
	
	public int getType();
	public MicroarrayMetadata getLocalMicroarray();
	public MicroarrayMetadata getRemoteMicroarray();
}
