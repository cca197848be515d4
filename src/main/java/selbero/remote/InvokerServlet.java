/*
 * Exposes server objects to remote method calls over HTTP POST. At init, each parameter whose name
 * contains "local_object_" names a class; removing that marker gives the object's name, and the
 * object comes from the static no-argument method named in the matching "_instancemethod"
 * parameter or else from the no-argument constructor. Each object is wrapped in a
 * Base64GenericMethodInvoker and stored by name. doPost reads object name, method name, parameter
 * count and indexed class/value pairs, runs the invoker and writes the encoded result as the body.
 */
package selbero.remote;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class InvokerServlet
 */
public class InvokerServlet extends HttpServlet {
	
	
	/**
	 * Endpoint that ServletRequester posts to.
	 */
	public static final String SERVLET_URL = "http://www.invoker-host.example/server/invoke";
	public static final String OBJECT_NAME_PARAM = "objectName";
	public static final String METHOD_NAME_PARAM = "methodName";
	/**
	 * Holds a decimal count n; class and value parameters then carry suffixes 0 to n-1, e.g.
	 * param_class_0 and param_value_0.
	 */
	public static final String PARAMS_NUMBER_PARAM = "number_of_params";
	public static final String PARAM_CLASS_PREFIX = "param_class_";
	public static final String PARAM_VALUE_PREFIX = "param_value_";
	
	
	/**
	 * Filled only during init and read by doPost.
	 */
	private HashMap<String, Base64GenericMethodInvoker> objects = new HashMap<String, Base64GenericMethodInvoker>();
	
	 /**
	     * Init the servlet and read configuration
	     * 
	     * */
	    @Override
	    public void init(ServletConfig config) throws ServletException {
	        System.out.println("Initiating Invoker Servlet");
	        //do super init
	        super.init(config);
	        //load data with init parameters
	        
	        Enumeration enumer = config.getInitParameterNames();
	        while(enumer.hasMoreElements())
	        {
	        	String param_name = (String)enumer.nextElement();
	        	// The marker may appear anywhere in the name, and replaceAll removes every
	        	// occurrence, e.g. "local_object_index" registers the object as "index".
	        	if(param_name.indexOf("local_object_") != -1)
	        	{
	        		String instanceName = param_name.replaceAll("local_object_", "");
	        		try
	        		{
	        			
	        			Object object = null;
	        			
	        			// Key is the full parameter name plus the suffix, e.g.
	        			// "local_object_index_instancemethod".
	        			String instanceMethodName = config.getInitParameter(param_name+"_instancemethod");
	        			
	        			if(instanceMethodName != null)
	        			{
	        				try
	        				{
		        				Method m = Class.forName(config.getInitParameter(param_name)).getMethod(instanceMethodName);
		        				// The receiver is null because the method is static; a null
		        				// argument array means no arguments.
		        				object = m.invoke(null,null);
	        				}
	        				catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
	        			}
	        			else	
	        				object = Class.forName(config.getInitParameter(param_name)).newInstance();
	        			
	        			// object stays null when the factory call failed or returned null, so that
	        			// name is never registered; failures are only printed and init carries on.
	        			if(object != null)
	        				objects.put(instanceName, new Base64GenericMethodInvoker(object)); 
	        			
	        		}
	        		catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
	        		
	        	}
	        }
	       
	        System.out.println("Initiated OK");
	    }
	
    public InvokerServlet() {
        super();
        System.out.println("calling constructor");
    }
    
  
	
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		
		String objectName = request.getParameter(OBJECT_NAME_PARAM);
		String methodName = request.getParameter(METHOD_NAME_PARAM);
		
		Base64GenericMethodInvoker invoker = objects.get(objectName);
		
		// A missing or non-numeric count makes parseInt throw NumberFormatException.
		int numberOfParams = Integer.parseInt(request.getParameter(PARAMS_NUMBER_PARAM));
		
		String[] parameterClasses = new String[numberOfParams];
		String[] parameterValues64 = new String[numberOfParams];
		
		for(int i=0;i<numberOfParams;i++)
		{
			parameterClasses[i] = request.getParameter(PARAM_CLASS_PREFIX+i);
			parameterValues64[i] = request.getParameter(PARAM_VALUE_PREFIX+i);
		}
		
		// The invoker rethrows any failure as a RuntimeException, which leaves doPost without
		// writing a body.
		String return64 = invoker.invoke(methodName, parameterClasses, parameterValues64);
		
		
		// getBytes uses the platform charset; Base64 text is plain ASCII, so the bytes match the
		// characters.
		response.getOutputStream().write(return64.getBytes());
		
	}

	
}
