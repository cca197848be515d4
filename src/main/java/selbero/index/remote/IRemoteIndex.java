/*
 * Remote index contract adding nothing beyond the inherited Invokable methods.
 */
package selbero.index.remote;

import selbero.remote.Invokable;

public interface IRemoteIndex extends Invokable{
 }
