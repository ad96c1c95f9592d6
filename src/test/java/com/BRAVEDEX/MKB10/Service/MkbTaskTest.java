/*
 * Checks MkbTask.loadJSON against a local HTTP server. The server records each request's method
 * and query and always answers with a one-element "mkb" array. A task built with true sends a GET
 * carrying my_param=param_value and returns the parsed body. A task built with false returns null
 * without sending any request.
 */
package com.BRAVEDEX.MKB10.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MkbTaskTest {

	@Test
	public void loadJsonSendsParamOnlyOnFirstRun() throws Exception {
		List<String> queries = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/GetMKB", exchange -> {
			queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
			byte[] body = "{\"mkb\": [\"A00\"]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/GetMKB";
			JSONObject json = new MkbTask(RuntimeEnvironment.getApplication(), true).loadJSON(url);
			assertEquals("A00", json.getJSONArray("mkb").getString(0));
			assertEquals(List.of("GET my_param=param_value"), queries);

			// The recorded count stays at 1, so the false task made no request at all.
			assertNull(new MkbTask(RuntimeEnvironment.getApplication(), false).loadJSON(url));
			assertEquals(1, queries.size());
		} finally {
			server.stop(0);
		}
	}
}
