/*
 * Marker interface giving the remote dictionary the Invokable contract, with no methods of its
 * own.
 */
package selbero.dictionary.remote;

import selbero.remote.Invokable;

public interface IRemoteDictionary extends Invokable {
	
	
}
