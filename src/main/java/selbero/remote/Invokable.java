/*
 * Remote contract: call a method by name with encoded arguments, return its encoded result.
 */
package selbero.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Invokable extends Remote{

	String invoke(String methodName, String[] paramClassNames, String[] paramValues) throws RemoteException;
}
