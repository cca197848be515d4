package selbero.remote;

import java.util.Base64;

/**
 * Base64 text form of the serialized objects that travel between ServletRequester and
 * InvokerServlet.
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
