package selbero.remote;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Base64GenericMethodInvoker {

	private Object object;
	
	public Base64GenericMethodInvoker(Object object)
	{
		this.object = object;
	}
	 
	public String invoke(String methodName, String[] typeNames, String[] sargs)
	{
		try {

		    Locale loc = new Locale("ES","es");
		    SimpleDateFormat sdf = new SimpleDateFormat("[dd-MM-yyyy hh:mm:ssa]: ", loc);
		   
		    
		    //extract timestamp
		    Timestamp starting_timestamp = new Timestamp(System.currentTimeMillis());
		    Date starting_date = new Date(starting_timestamp.getTime());
		   
		    
		    
			Class c[] = new Class[typeNames.length];
			int i = 0;
			for (String name : typeNames) 
				c[i++] = Class.forName(name);
			
			Object[] args = ObjectCoder.decodeObjects(sargs);
			System.out.print("Started@"+sdf.format(starting_date));
			
			System.out.print(" ["+object.getClass().getMethod(methodName, c).getReturnType().toString()+"]: ");
			System.out.print(methodName+"(");
			if(args != null)
				for (Object arg : args) 
						System.out.print(String.valueOf(arg)+",");
			
			
			System.out.println(")");
			
		
			
			Object response = object.getClass().getMethod(methodName, c).invoke(object, args);
			

			//extract timestamp
			Timestamp finishing_timestamp = new Timestamp(System.currentTimeMillis());
		    Date finishing_date = new Date(finishing_timestamp.getTime());
			
			System.out.println("Finished@"+sdf.format(finishing_date)+"\n");
			return ObjectCoder.encodeObject(response);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}
	
}
