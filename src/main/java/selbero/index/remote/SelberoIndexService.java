/*
 * JAX-RPC service exposing the port that implements the remote index.
 */
package selbero.index.remote;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SelberoIndexService extends Service {
	public IRemoteIndex getIRemoteIndexPort() throws ServiceException;
}
