/*
 * Implements Invokable by posting the call to InvokerServlet's URL as form parameters named with
 * the servlet's constants, so the servlet can rebuild the same arrays. The response body is
 * returned as the encoded result; any failure becomes a RemoteException.
 */
package selbero.remote;

import java.rmi.RemoteException;
import java.util.HashMap;

public class ServletRequester implements Invokable{


	/**
	 * Name under which the servlet registered the target object at init.
	 */
	private String objectName;
	
	public ServletRequester(String objectName) {
		this.objectName = objectName;
	}
	
	@Override
	public String invoke(String methodName, String[] paramsClassNames,	String[] paramValues) throws RemoteException {
		
		
		String url = InvokerServlet.SERVLET_URL;
		HashMap<String, String> queryString = new HashMap<String, String>();
		queryString.put(InvokerServlet.OBJECT_NAME_PARAM, objectName);
		queryString.put(InvokerServlet.METHOD_NAME_PARAM, methodName);
		queryString.put(InvokerServlet.PARAMS_NUMBER_PARAM, ""+paramsClassNames.length);
		

		int i = 0;
		for(String paramClass : paramsClassNames)
		{
			
			queryString.put(InvokerServlet.PARAM_CLASS_PREFIX+i, paramClass);
			i++;
		}
		
		i = 0;
		// Values are numbered in their own order, so value i pairs with class i; with no class
		// names no values are sent.
		if(paramsClassNames.length > 0)
			for(String value: paramValues)
			{
				queryString.put(InvokerServlet.PARAM_VALUE_PREFIX+i, value);
				i++;
			}
		
		
		
		try {
			
			return new String(HTTPUtils.doPostAndGetResponse(url,queryString));
			
		} catch (Exception e) {
			throw new RemoteException("Exception in ServletRequester", e);

		}
		
	}

	
}
