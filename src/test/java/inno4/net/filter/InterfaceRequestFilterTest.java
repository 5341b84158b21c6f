/*
 * Checks, through real HTTP requests, how the filter turns query strings and JSON or XML bodies
 * into request parameters under each init-parameter combination. One Jetty server on a free
 * loopback port serves the class, and each path gets its own filter instance. The servlet behind
 * every path echoes getParameter for each name, so a test compares the map it expects with the
 * parsed JSON reply. Cases cover plain and escaped queries, BASE64 payloads, a single raw-data
 * parameter, a header copied into the parameters, non-UTF-8 bodies, and the 405 answers.
 */
package inno4.net.filter;

import static org.junit.Assert.assertEquals;
import inno4.net.client.http.GetConnection;
import inno4.net.client.http.PostConnection;
import inno4.net.utils.entity.EntityMakeUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;

/**
 * InterfaceRequestFilter in embedded Jetty on 127.0.0.1, one filter configuration per path, in front of a
 * servlet that writes the request parameters back as JSON (first value of each name).
 */
public class InterfaceRequestFilterTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so Jetty binds a free port, which is read from the connector after
		// start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		addFilter(context, "/html");
		addFilter(context, "/html-xss", "xssActive", "true");
		addFilter(context, "/html-base64", "encryptionMethod", "BASE64");
		addFilter(context, "/html-data", "dataKeyName", "data");
		addFilter(context, "/json", "contentType", "JSON");
		addFilter(context, "/json-header", "contentType", "JSON", "headerParams", "X-Api-Key");
		addFilter(context, "/json-base64", "contentType", "JSON", "encryptionMethod", "BASE64");
		addFilter(context, "/json-data", "contentType", "JSON", "dataKeyName", "body");
		addFilter(context, "/xml", "contentType", "XML", "headerParams", "X-Api-Key");
		addFilter(context, "/xml-base64", "contentType", "XML", "encryptionMethod", "BASE64");
		// dataKeyName combined with encryptionMethod is the configuration the 405 test expects
		// this path to refuse.
		addFilter(context, "/data-base64", "dataKeyName", "data", "encryptionMethod", "BASE64");
		context.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// TreeMap orders the names, and only the first value of a repeated name is kept.
				Map<String, String> parameters = new TreeMap<String, String>();
				for (String name : Collections.list(request.getParameterNames())) {
					parameters.put(name, request.getParameter(name));
				}
				// Declaring UTF-8 lets Korean parameter values reach the client intact.
				response.setContentType("application/json;charset=UTF-8");
				response.getWriter().write(new Gson().toJson(parameters));
			}
		}), "/*");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	private static void addFilter(ServletContextHandler context, String path, String... initParameters) {
		FilterHolder holder = new FilterHolder(InterfaceRequestFilter.class);
		// initParameters are read as name/value pairs, so the count must be even, or reading i + 1
		// runs past the array.
		for (int i = 0; i < initParameters.length; i += 2) {
			holder.setInitParameter(initParameters[i], initParameters[i + 1]);
		}
		// Only REQUEST dispatches pass through the filter, so forwards and includes are not
		// filtered again.
		context.addFilter(holder, path, EnumSet.of(DispatcherType.REQUEST));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static Map<String, Object> bodyParams() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", "kim");
		params.put("age", 30);
		return params;
	}

	/**
	 * Builds a HashMap from name/value pairs; map equality ignores order, so the comparison does
	 * not depend on parameter order.
	 */
	private static Map<String, String> map(String... entries) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < entries.length; i += 2) {
			map.put(entries[i], entries[i + 1]);
		}
		return map;
	}

	@Test
	public void htmlQueryString() throws IOException {
		// note= has an empty value and is missing from the expected map, while city is
		// percent-decoded to 서울.
		String query = "?name=kim&city=%EC%84%9C%EC%9A%B8&note=";
		assertEquals(map("name", "kim", "city", "서울"), GetConnection.getSendJsonReturn(base + "/html" + query, "UTF-8", null));
		// %3Cb%3E decodes to <b>, which xssActive turns into &lt;b&gt;.
		assertEquals(map("tag", "&lt;b&gt;"), GetConnection.getSendJsonReturn(base + "/html-xss?tag=%3Cb%3E", "UTF-8", null));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "kim");
		params.put("city", "서울");
		assertEquals(params, GetConnection.getSendJsonReturn(EntityMakeUtil.makeGetUrl(params, "BASE64", base + "/html-base64"), "UTF-8", null));
		// '+', '=', '&', '/' and spaces inside a value must survive both makeGetUrl's encoding and
		// the filter's parsing.
		Map<String, String> reserved = map("q", "1+1=2 & 3/4", "city", "서울");
		assertEquals(reserved, GetConnection.getSendJsonReturn(EntityMakeUtil.makeGetUrl(reserved, null, base + "/html"), "UTF-8", null));
		// With dataKeyName the whole raw query, still percent-encoded and including note=, becomes
		// one parameter named data. substring(1) drops the leading '?'.
		assertEquals(map("data", query.substring(1)), GetConnection.getSendJsonReturn(base + "/html-data" + query, "UTF-8", null));
	}

	@Test
	public void jsonBody() throws IOException {
		// The JSON number 30 comes back as the string "30".
		assertEquals(map("name", "kim", "age", "30"), PostConnection.postStringEntitySendJsonReturn(base + "/json",
				EntityMakeUtil.makeJsonStringEntity(bodyParams(), null), PostConnection.CONTENT_TYPE_JSON, "UTF-8"));
		// headerParams copies the X-Api-Key header into a parameter of the same name.
		assertEquals(map("name", "kim", "age", "30", "X-Api-Key", "k1"), PostConnection.postHttpEntitySendJsonReturn(base + "/json-header",
				EntityMakeUtil.makeJsonStringEntity(bodyParams(), null), PostConnection.CONTENT_TYPE_JSON, "UTF-8",
				Collections.singletonMap("X-Api-Key", "k1")));
		assertEquals(map("name", "kim", "age", "30"), PostConnection.postStringEntitySendJsonReturn(base + "/json-base64",
				EntityMakeUtil.makeJsonStringEntity(bodyParams(), "BASE64"), PostConnection.CONTENT_TYPE_JSON, "UTF-8"));
		assertEquals(map("body", EntityMakeUtil.makeJsonString(bodyParams(), null)), PostConnection.postStringEntitySendJsonReturn(base + "/json-data",
				EntityMakeUtil.makeJsonStringEntity(bodyParams(), null), PostConnection.CONTENT_TYPE_JSON, "UTF-8"));
		// The body is encoded in EUC-KR and the Content-Type header names that charset, so reading
		// back 김 shows the body was decoded with the declared charset.
		assertEquals(map("name", "김"), PostConnection.postHttpEntitySendJsonReturn(base + "/json", EntityMakeUtil.makeJsonStringEntity(map("name", "김"), null, "EUC-KR"),
				PostConnection.CONTENT_TYPE_JSON, "UTF-8", map("Content-Type", "application/json;charset=EUC-KR")));
		// With no content type the body yields no parameters at all.
		assertEquals(map(), PostConnection.postStringEntitySendJsonReturn(base + "/json",
				EntityMakeUtil.makeJsonStringEntity(bodyParams(), null), null, "UTF-8"));
	}

	@Test
	public void xmlBody() throws IOException {
		Map<String, Object> params = bodyParams();
		params.put("tags", Arrays.asList("a", "b"));
		Map<String, String> config = map("encoding", "UTF-8", "rootTag", "root", "listKeyView", "true", "listItemTag", "item");
		// The tags list comes back joined with ',' as "a,b".
		Map<String, String> expected = map("name", "kim", "age", "30", "tags", "a,b");
		String answer = PostConnection.postStrigEntitySend(base + "/xml", EntityMakeUtil.makeXmlStringEntity(params, config, null),
				PostConnection.CONTENT_TYPE_XML, "UTF-8", Collections.singletonMap("X-Api-Key", "k2"));
		assertEquals(map("name", "kim", "age", "30", "tags", "a,b", "X-Api-Key", "k2"), new Gson().fromJson(answer, Map.class));
		assertEquals(expected, PostConnection.postStringEntitySendJsonReturn(base + "/xml-base64",
				EntityMakeUtil.makeXmlStringEntity(params, config, "BASE64"), PostConnection.CONTENT_TYPE_XML, "UTF-8"));
		// The XML declaration and the Content-Type header now both say EUC-KR, and 김 must still
		// read back correctly.
		config.put("encoding", "EUC-KR");
		answer = PostConnection.postStrigEntitySend(base + "/xml", EntityMakeUtil.makeXmlStringEntity(map("name", "김"), config, null),
				PostConnection.CONTENT_TYPE_XML, "UTF-8", map("X-Api-Key", "k2", "Content-Type", "text/xml;charset=EUC-KR"));
		assertEquals(map("name", "김", "X-Api-Key", "k2"), new Gson().fromJson(answer, Map.class));
	}

	@Test
	public void refusedConfigurationAndMissingHeaderAnswer405() throws IOException {
		assertEquals(405, status(base + "/data-base64?name=kim"));
		// headerParams requires X-Api-Key, and this GET sends no such header.
		assertEquals(405, status(base + "/json-header"));
	}

	private static int status(String url) throws IOException {
		// getResponseCode returns the 405 status directly, without reading a body.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
