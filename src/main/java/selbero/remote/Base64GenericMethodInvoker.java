/*
 * Runs a named method on a wrapped object when the call arrives as strings, namely parameter class
 * names plus Base64 serialized arguments, and returns the result encoded the same way. invoke
 * resolves the names with Class.forName, picks the method through remoteMethod, decodes the
 * arguments with ObjectCoder, logs the start time, return type and arguments to standard output,
 * calls the method and logs the finish time. Any failure is printed and rethrown inside a
 * RuntimeException.
 */
package selbero.remote;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import selbero.dictionary.IDictionary;
import selbero.index.IBioIndex;

public class Base64GenericMethodInvoker {

	/**
	 * Only the methods of these remote interfaces, where the object implements them, are invoked,
	 * and toString, hashCode and equals.
	 */
	private static final Class[] REMOTE_INTERFACES = {IBioIndex.class, IDictionary.class};

	/**
	 * Target of every call; set once in the constructor.
	 */
	private Object object;
	
	public Base64GenericMethodInvoker(Object object)
	{
		this.object = object;
	}
	 
	public String invoke(String methodName, String[] typeNames, String[] sargs)
	{
		try {

		    Locale loc = new Locale("ES","es");
		    // Day-month-year with a 12-hour clock and the locale's AM/PM marker; the trailing ": "
		    // lets log text follow directly.
		    SimpleDateFormat sdf = new SimpleDateFormat("[dd-MM-yyyy hh:mm:ssa]: ", loc);
		   
		    
		    //extract timestamp
		    Timestamp starting_timestamp = new Timestamp(System.currentTimeMillis());
		    Date starting_date = new Date(starting_timestamp.getTime());
		   
		    
		    
			Class parameterTypes[] = new Class[typeNames.length];
			int i = 0;
			for (String name : typeNames) 
				parameterTypes[i++] = Class.forName(name);
			// Matching needs exactly equal parameter classes, so a subclass of a declared type
			// finds no method.
			Method method = remoteMethod(methodName, parameterTypes);
			
			// Decoded before logging so String.valueOf prints the real values; an argument sent as
			// the null marker prints as "null".
			Object[] args = ObjectCoder.decodeObjects(sargs);
			System.out.print("Started@"+sdf.format(starting_date));
			
			System.out.print(" ["+method.getReturnType().toString()+"]: ");
			System.out.print(methodName+"(");
			if(args != null)
				for (Object arg : args) 
						System.out.print(String.valueOf(arg)+",");
			
			
			System.out.println(")");
			
		
			
			// An exception thrown by the target arrives wrapped in InvocationTargetException and
			// ends in the catch below.
			Object response = method.invoke(object, args);
			

			//extract timestamp
			Timestamp finishing_timestamp = new Timestamp(System.currentTimeMillis());
		    Date finishing_date = new Date(finishing_timestamp.getTime());
			
			System.out.println("Finished@"+sdf.format(finishing_date)+"\n");
			// A null result becomes ObjectCoder's null marker string.
			return ObjectCoder.encodeObject(response);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Checks the interfaces in array order, skipping any the object does not implement, and
	 * returns the first method with the same name and an identical parameter type list. Only for
	 * toString, hashCode and equals does it fall back to Object, which still needs matching types,
	 * e.g. equals with [Object].
	 */
	private Method remoteMethod(String methodName, Class[] parameterTypes) throws NoSuchMethodException
	{
		for (Class remote : REMOTE_INTERFACES)
			if (remote.isInstance(object))
				for (Method m : remote.getMethods())
					if (m.getName().equals(methodName) && Arrays.equals(m.getParameterTypes(), parameterTypes))
						return m;
		// a proxy of ProxyFactory forwards these methods of Object too
		if (Arrays.asList("toString", "hashCode", "equals").contains(methodName))
			return Object.class.getMethod(methodName, parameterTypes);
		throw new NoSuchMethodException(methodName + " is not a remote method of " + object.getClass().getName());
	}
	
}
