/*
 * Drives the GET and POST helpers against a JDK HttpServer on a free loopback port, started once
 * for the whole class. The single handler, answer, reads the whole request and builds its reply
 * from the method, raw query, body and headers. Each test can therefore check what the client
 * really sent: added headers, body bytes and content type. XML replies check the map shape the
 * parse helpers return, with a nested map for child elements and a list for repeated names. The
 * /text path checks that a non-XML body raises ResponseXmlParshingException.
 */
package inno4.net.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import inno4.net.client.http.exception.ResponseXmlParshingException;
import inno4.net.utils.entity.EntityMakeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the clients against a JDK HttpServer on 127.0.0.1 whose answers are made from what it received:
 * /json a JSON echo, /xml an XML answer (a POSTed body is echoed), /text plain text that is not XML.
 */
public class HttpConnectionTest {

	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HttpConnectionTest::answer);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		// The body is drained to end of stream before answering and then decoded as UTF-8, so the
		// echo shows the exact text the client encoded.
		for (int b; (b = in.read()) != -1;) received.write(b);
		String body = new String(received.toByteArray(), StandardCharsets.UTF_8);
		String method = exchange.getRequestMethod();
		// The raw query keeps percent escapes and '&' exactly as the client sent them.
		String query = exchange.getRequestURI().getRawQuery();
		Headers headers = exchange.getRequestHeaders();
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/xml":
			// A POST echoes its body unchanged. A GET builds XML; for query a=1&b=2 it writes
			// <nested><query>a=1&amp;b=2</query></nested><item>a=1</item><item>b=2</item>. That
			// parses back to nested {query=a=1&b=2} and item [a=1, b=2].
			answer = "POST".equals(method) ? body : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><method>" + method
					+ "</method><nested><query>" + query.replace("&", "&amp;") + "</query></nested><item>"
					+ query.replace("&", "</item><item>") + "</item></root>";
			break;
		case "/text":
			// Joins the parts with spaces, and a missing query or header prints as "null". For
			// example, a POST without a query sending key k3 gives "POST null k3".
			answer = method + " " + query + " " + headers.getFirst("X-Api-Key");
			break;
		default:
			// With Gson's default settings, entries whose value is null are left out of the JSON,
			// so an absent header reads back as null from the parsed map.
			Map<String, String> echo = new LinkedHashMap<String, String>();
			echo.put("method", method);
			echo.put("body", body);
			echo.put("apiKey", headers.getFirst("X-Api-Key"));
			echo.put("contentType", headers.getFirst("Content-Type"));
			echo.put("accept", headers.getFirst("Accept"));
			echo.put("cacheControl", headers.getFirst("Cache-Control"));
			answer = new Gson().toJson(echo);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		// Passing the byte count up front sends the reply with a fixed Content-Length.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Each call builds a fresh map. The Korean value exercises charset handling, and the list
	 * exercises how lists are written.
	 */
	private static Map<String, Object> jsonParams() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", "김");
		params.put("tags", Arrays.asList("a", "b"));
		return params;
	}

	@Test
	public void getSendWithCallerHeader() throws IOException {
		// The server writes "GET q=1 k1" with no newline, so the trailing "\n" expected here comes
		// from how getSend assembles the response text.
		assertEquals("GET q=1 k1\n", GetConnection.getSend(base + "/text?q=1", "UTF-8", Collections.singletonMap("X-Api-Key", "k1")));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void getSendJsonReturn() throws IOException {
		Map answer = GetConnection.getSendJsonReturn(base + "/json", "UTF-8", Collections.singletonMap("X-Api-Key", "k2"));
		assertEquals("GET", answer.get("method"));
		assertEquals("k2", answer.get("apiKey"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void getSendXmlReturn() throws Exception {
		Map answer = GetConnection.getSendXmlReturn(base + "/xml?a=1&b=2", "UTF-8");
		assertEquals("GET", answer.get("method"));
		// The child element query makes nested a map, while the repeated item elements become a
		// list in document order.
		assertEquals(Collections.singletonMap("query", "a=1&b=2"), answer.get("nested"));
		assertEquals(Arrays.asList("a=1", "b=2"), answer.get("item"));
		try {
			// /text answers "GET null null", which is not XML, so the helper must throw rather
			// than return a map.
			GetConnection.getSendXmlReturn(base + "/text", "UTF-8");
			fail("plain text is not XML");
		} catch (ResponseXmlParshingException expected) {
		}
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void postHttpEntity() throws IOException {
		// The expected body is built with the same call as the entity, so the echo checks the sent
		// bytes exactly.
		String json = EntityMakeUtil.makeJsonString(jsonParams(), null);
		Map answer = new Gson().fromJson(PostConnection.postHttpEntitySend(base + "/json",
				EntityMakeUtil.makeJsonStringEntity(jsonParams(), null), PostConnection.CONTENT_TYPE_JSON, "UTF-8", null), Map.class);
		assertEquals(json, answer.get("body"));
		assertEquals("application/json", answer.get("contentType"));
		answer = PostConnection.postHttpEntitySendJsonReturn(base + "/json",
				EntityMakeUtil.makeJsonStringEntity(jsonParams(), null), PostConnection.CONTENT_TYPE_JSON, "UTF-8");
		assertEquals(json, answer.get("body"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void postStringEntityHeadersPerContentType() throws IOException {
		// Each row holds the content-type constant, then the expected Content-Type, Accept and
		// Cache-Control values, where null means the header was absent. Accept carries
		// charset=utf-8 for every constant. Only the SYRUP variant adds the charset to
		// Content-Type and sends no-cache.
		String[][] expected = {
			{ PostConnection.CONTENT_TYPE_JSON, "application/json", "application/json;charset=utf-8", null },
			{ PostConnection.CONTENT_TYPE_SYRUP_JSON, "application/json;charset=utf-8", "application/json;charset=utf-8", "no-cache" },
			{ PostConnection.CONTENT_TYPE_XML, "text/xml", "text/xml;charset=utf-8", null },
		};
		for (String[] row : expected) {
			Map answer = new Gson().fromJson(PostConnection.postStrigEntitySend(base + "/json",
					EntityMakeUtil.makeJsonStringEntity(jsonParams(), null), row[0], "UTF-8", null), Map.class);
			// row[0] as the assertion message names the constant whose row failed.
			assertEquals(row[0], row[1], answer.get("contentType"));
			assertEquals(row[0], row[2], answer.get("accept"));
			assertEquals(row[0], row[3], answer.get("cacheControl"));
		}
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void postStringEntityReturns() throws Exception {
		// Writer settings: root tag root, with each list wrapped in its key and written as item
		// elements.
		Map<String, String> config = new HashMap<String, String>();
		config.put("encoding", "UTF-8");
		config.put("rootTag", "root");
		config.put("listKeyView", "true");
		config.put("listItemTag", "item");
		Map answer = PostConnection.postStringEntitySendXmlReturn(base + "/xml",
				EntityMakeUtil.makeXmlStringEntity(jsonParams(), config, null), null, PostConnection.CONTENT_TYPE_XML, "UTF-8");
		assertEquals("김", answer.get("name"));
		// /xml echoes a POSTed body, so the parsed answer mirrors the request XML. tags [a, b]
		// became <tags><item>a</item><item>b</item></tags>, which reads back as {item=[a, b]}.
		assertEquals(Collections.singletonMap("item", Arrays.asList("a", "b")), answer.get("tags"));
		try {
			PostConnection.postStringEntitySendXmlReturn(base + "/text",
					EntityMakeUtil.makeXmlStringEntity(jsonParams(), config, null), null, PostConnection.CONTENT_TYPE_XML, "UTF-8");
			fail("plain text is not XML");
		} catch (ResponseXmlParshingException expected) {
		}

		answer = PostConnection.postStringEntitySendJsonReturn(base + "/json",
				EntityMakeUtil.makeJsonStringEntity(jsonParams(), null), PostConnection.CONTENT_TYPE_JSON, "UTF-8");
		assertEquals(EntityMakeUtil.makeJsonString(jsonParams(), null), answer.get("body"));
		// A null entity sends no body, and the query is absent, so the server answers "POST null
		// k3". The helper returns that text with a trailing newline.
		assertEquals("POST null k3\n", PostConnection.postStringEntitySendStringReturn(base + "/text",
				null, Collections.singletonMap("X-Api-Key", "k3"), PostConnection.CONTENT_TYPE_JSON, "UTF-8"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void postUrlEncodedForm() throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("name", "kim");
		form.put("city", "서울");
		Map answer = new Gson().fromJson(PostConnection.postUrlEncodedFormEntitySend(base + "/json",
				EntityMakeUtil.makeUrlEncodedFormEntity(form, null), null, "UTF-8", null), Map.class);
		// Pairs follow the map's insertion order, and 서울 is percent-encoded from its UTF-8 bytes.
		assertEquals("name=kim&city=%EC%84%9C%EC%9A%B8", answer.get("body"));
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", answer.get("contentType"));
		answer = PostConnection.postUrlEncodedFormEntitySendJsonReturn(base + "/json",
				EntityMakeUtil.makeUrlEncodedFormEntity(form, null), null, "UTF-8");
		assertEquals("name=kim&city=%EC%84%9C%EC%9A%B8", answer.get("body"));
	}
}
