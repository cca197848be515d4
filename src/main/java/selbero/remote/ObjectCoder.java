/*
 * Converts objects to and from strings with Java serialization and Base64Coder. null is stood for
 * by a fixed marker string instead of serialized data. Decoding resolves only the class names in
 * MESSAGE_CLASSES; any other class in the stream stops reading with InvalidClassException, which
 * callers see inside a RuntimeException. The array helpers apply the single-object methods element
 * by element, keeping length and order.
 */
package selbero.remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ObjectCoder {

	/** The classes that the remote index and dictionary calls carry, arguments and results. */
	private static final Set<String> MESSAGE_CLASSES = new HashSet<String>(Arrays.asList(
			"selbero.model.Gene", "selbero.model.Pathway", "selbero.model.DataSource",
			"selbero.dictionary.Record", "selbero.dictionary.Source", "selbero.dictionary.Definition",
			"selbero.dictionary.Property", "selbero.dictionary.Dictionary",
			"java.util.Vector", "java.util.HashMap", "java.util.HashSet", "[Ljava.lang.Object;",
			"java.lang.Boolean", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Double"));
	
	public static String encodeObject(Object o) 
	{
		if(o == null)
			return "[[<null>]]";
		
		// A non-serializable nested field is not caught here; writeObject then throws
		// NotSerializableException, an IOException wrapped below.
		if(!(o instanceof Serializable))
			throw new RuntimeException(o.getClass()+ " is not serializable");
		
		
		try {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		
			out.writeObject(o);
			// Closing flushes buffered data, so toByteArray must come after it or the tail of the
			// stream could be missing.
			out.close();
			byte[] bytes = bout.toByteArray();
			return new String(Base64Coder.encode(bytes));
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		} 
		
	}
	
	public static Object decodeObject(String s)
	{
		// The marker is checked before Base64 decoding, so it never reaches the object stream.
		if(s.equals("[[<null>]]"))
			return null;

		try {
			
			byte[] bytes = Base64Coder.decode(s);

			
			ObjectInputStream read = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream passes through here, superclasses
					// included: reading an Integer also resolves Number, so both names must be in
					// the set.
					if (!MESSAGE_CLASSES.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "not a class of the remote calls");
					return super.resolveClass(desc);
				}
			};
			return read.readObject();
			
		} catch (Exception e) {
			
			// A rejected class, bad Base64 or a truncated stream all surface as this
			// RuntimeException.
			throw new RuntimeException(e);
		} 
		
	}
	
	
	public static String[] encodeObjects(Object[] objs)
	{
		String[] toret = new String[objs.length];
		
		int count = 0;
		for(Object o : objs)
			toret[count++] = encodeObject(o);
		
		return toret;
	}
	
	
	public static Object[] decodeObjects(String[] strs)
	{
		Object[] toret = new Object[strs.length];
		
		int count = 0;
		for(String s : strs)
			toret[count++] = decodeObject(s);
		
		return toret;
	}
	
}
