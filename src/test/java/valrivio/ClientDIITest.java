package valrivio;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.LightSensorDevice;

public class ClientDIITest {

	@Test
	public void readsTheLightSensorThroughAxis() throws Exception {
		HttpServer device = LightSensorDevice.start(0, 57, 30);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + device.getAddress().getPort());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ClientDII.main(new String[0]);
		} finally {
			// Restoring the stream and stopping the device happen even when main throws.
			System.setOut(out);
			device.stop(0);
		}
		assertTrue(printed.toString(), printed.toString().contains("Light sensor value:  57\n"));
	}
}
