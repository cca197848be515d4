/*
 * Sends one URL-encoded form by HTTP POST and reads the whole response body into memory.
 */
package selbero.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPUtils {

	/**
	 * POSTs the parameters as an URL-encoded form and returns the body of the response. A
	 * response with an error status throws IOException.
	 */
	public static byte[] doPostAndGetResponse(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The separator goes only between pairs, in the map's iteration order. For example,
			// {a=1, b=x y} gives a=1&b=x+y.
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body);
		// The body is written and closed before the response is read.
		out.close();

		// For an error status getInputStream throws IOException, so no error body is returned.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			response.write(buffer, 0, read);
		in.close();
		return response.toByteArray();
	}
}
