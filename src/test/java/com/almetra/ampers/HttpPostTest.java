/*
 * Runs a local HTTP server and checks that the POST and SOAP POST UI commands send their request
 * on a frame and answer the engine with the response. The server logs each request's content type,
 * SOAP action and body, echoes the body prefixed with "got ", and returns status 500 for the /fail
 * path.
 */
package com.almetra.ampers;

import static com.almetra.ampers.GameEvents.GameEventCode.GEC_NATIVE_UI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.almetra.ampers.GameEvents.NativeUIOpCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class HttpPostTest extends GameTestBase {
	private HttpServer server;
	private String url;
	/** What the server was sent: content type, SOAP action and body of each request. */
	private final List<String> received = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick any free port; the chosen one is read after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " | "
					+ exchange.getRequestHeaders().getFirst("SOAPAction") + " | " + body);
			byte[] response = ("got " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, response.length);
			OutputStream out = exchange.getResponseBody();
			out.write(response);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postSendsTheBodyAndRepliesTheResponse() throws Exception {
		// The URL and form body are each zero-terminated and encoded in UTF-8. The accented text
		// checks that the body goes out and comes back as UTF-8, and the reply keeps its
		// terminator.
		ui(NativeUIOpCode.NUIOC_POST, (url + "/score\0team=Zoé and Noël&points=7\0").getBytes("UTF-8"));
		frame();
		assertEquals("application/x-www-form-urlencoded | null | team=Zoé and Noël&points=7", received.get(0));
		assertArrayEquals("got team=Zoé and Noël&points=7\0".getBytes("UTF-8"), reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_POST));
	}

	@Test
	public void soapPostSendsTheEnvelopeWithItsAction() throws Exception {
		ui(NativeUIOpCode.NUIOC_SOAP_POST, (url + "/soap\0urn:GetScore\0<Envelope/>\0").getBytes());
		frame();
		assertEquals("text/xml; charset=utf-8 | urn:GetScore | <Envelope/>", received.get(0));
		// The SOAP answer comes back under the plain POST op code.
		assertArrayEquals("got <Envelope/>\0".getBytes(), reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_POST));
	}

	@Test
	public void failedPostRepliesNull() throws Exception {
		ui(NativeUIOpCode.NUIOC_POST, (url + "/fail\0x\0").getBytes());
		frame();
		// A 500 status still sends a reply, with a null payload.
		assertNull(reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_POST));
	}
}
