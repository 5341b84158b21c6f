/*
 * Checks that EntityMakeUtil turns one ordered map into exact JSON, XML, query-string, GET-URL and
 * form-entity output, where each BASE64 variant must decode back to the plain string.
 */
package inno4.net.utils.entity;

import static org.junit.Assert.assertEquals;
import inno4.security.utils.encryption.EncryptionUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class EntityMakeUtilTest {

	/**
	 * The expected strings depend on insertion order, with name before tags, which the
	 * LinkedHashMap keeps.
	 */
	private static Map<String, Object> nestedParams() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", "kim & lee");
		params.put("tags", Arrays.asList("a", "b"));
		return params;
	}

	@Test
	public void jsonAndXmlStringsPlainAndEncoded() throws Exception {
		String json = EntityMakeUtil.makeJsonString(nestedParams(), null);
		assertEquals("{\"name\":\"kim & lee\",\"tags\":[\"a\",\"b\"]}", json);
		assertEquals(json, EncryptionUtil.decodeHash(EntityMakeUtil.makeJsonString(nestedParams(), "BASE64"), "BASE64"));

		Map<String, String> config = new HashMap<String, String>();
		config.put("encoding", "UTF-8");
		config.put("rootTag", "root");
		config.put("listItemTag", "item");
		// Without listKeyView the list entries sit directly under the root and the tags key
		// disappears; the ampersand is escaped in XML but not in JSON.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><name>kim &amp; lee</name><item>a</item><item>b</item></root>",
				EntityMakeUtil.makeXmlString(nestedParams(), config, null));
		// Setting listKeyView to "true" wraps the items in an element named after their key.
		config.put("listKeyView", "true");
		String xml = EntityMakeUtil.makeXmlString(nestedParams(), config, null);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><name>kim &amp; lee</name><tags><item>a</item><item>b</item></tags></root>", xml);
		assertEquals(xml, EncryptionUtil.decodeHash(EntityMakeUtil.makeXmlString(nestedParams(), config, "BASE64"), "BASE64"));
		assertEquals(xml, EntityUtils.toString(EntityMakeUtil.makeXmlStringEntity(nestedParams(), config, null)));
	}

	@Test
	public void queryStringGetUrlAndFormEntity() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "kim");
		params.put("city", "서울");
		params.put("note", "");
		// Values are percent-encoded as UTF-8, the empty note stays as note=, and each pair, the
		// last included, ends with an ampersand.
		assertEquals("name=kim&city=%EC%84%9C%EC%9A%B8&note=&", EntityMakeUtil.makeQueryString(params, null));
		// With BASE64, the unescaped query, trailing ampersand included, is encoded and appended
		// after the question mark.
		String url = EntityMakeUtil.makeGetUrl(params, "BASE64", "http://127.0.0.1/api");
		assertEquals("http://127.0.0.1/api?" + EncryptionUtil.encodeHash("name=kim&city=서울&note=&", "BASE64"), url);
		// Unlike makeQueryString, the form entity has no trailing ampersand.
		assertEquals("name=kim&city=%EC%84%9C%EC%9A%B8&note=", EntityUtils.toString(EntityMakeUtil.makeUrlEncodedFormEntity(params, null)));
	}
}
