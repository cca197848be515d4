/*
 * JAX-RPC service interface whose single accessor returns the dictionary port as an
 * IRemoteDictionary.
 */
package selbero.dictionary.remote;

public interface SelberoDictionaryService extends javax.xml.rpc.Service {
	public IRemoteDictionary getIRemoteDictionaryPort() throws javax.xml.rpc.ServiceException;

}
