/*
 * Builds a dynamic proxy for interface c that sends each call through an Invokable as method name,
 * canonical parameter class names and encoded arguments, then decodes the returned string as the
 * result. Every call is logged before and after on standard output under the fixed label
 * "IndexFacade", whatever interface is proxied.
 */
package selbero.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyFactory {
	
	public static Object createProxy(final Class c, final Invokable invokable)
	{
		return Proxy.newProxyInstance(c.getClassLoader(),new Class[]{c}, new InvocationHandler() {
			
			
			public Object invoke(Object proxy, Method method, Object args[])	throws Throwable 
			{
				
				String message = "Invoking remote "+"IndexFacade"+"."+method.getName()+"(";
			
				if(args != null) 
					for (Object o : args) 
						message+= o+", ";
				
				message +=")";
				
				log(message);
				
				// Types come from the declared signature, not from the runtime argument classes,
				// so the server matches the interface method.
				String[] classNames = new String[method.getParameterTypes().length];
				
					
					int i = 0;
					for (Class parameterType : method.getParameterTypes()) 
						classNames[i++] = parameterType.getCanonicalName();
					
					
					// The proxy passes null args for a no-argument method; the empty array keeps
					// the parameter count at zero.
					String[] serialized = new String[0];
					if(args != null)
					{
						serialized = new String[args.length];
						
						int count = 0;
						for (Object o : args) 
							serialized[count++] = ObjectCoder.encodeObject(o);
					}
					
					// A RemoteException not declared by the interface method reaches the caller as
					// UndeclaredThrowableException.
					Object result = ObjectCoder.decodeObject(invokable.invoke(method.getName(), classNames, serialized));
					
					log("Return remote "+"IndexFacade"+"."+method.getName()+"(...)");
					
					return result;
				
			}

		});
	}
	
	
	
	private static void log(String message)
	{
		System.out.println(message);
	}
	
}
