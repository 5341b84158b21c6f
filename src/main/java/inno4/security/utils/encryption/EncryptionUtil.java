package inno4.security.utils.encryption;

import inno4.core.utils.text.StringUtil;
import inno4.core.utils.xml.XmlParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 요청 데이터 encode/decode. method BASE64 : URL-safe Base64 (RFC 4648 §5, padding 포함), UTF-8.
 */
public class EncryptionUtil {

	public static final String METHOD_BASE64 = "BASE64";

	public static String encodeHash(String data, String method) {
		checkMethod(method);
		// The URL-safe alphabet uses '-' and '_' instead of '+' and '/'. Example: "hi" gives
		// "aGk=".
		return Base64.getUrlEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeHash(String data, String method) {
		checkMethod(method);
		// Text in the standard '+' and '/' alphabet is rejected with IllegalArgumentException.
		return new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
	}

	private static void checkMethod(String method) {
		// The match ignores case, so "base64" also passes. A null or empty method throws.
		if (!StringUtils.equalsIgnoreCase(METHOD_BASE64, method)) {
			throw new IllegalArgumentException("Not supported encryption method [" + method + "]");
		}
	}

	/**
	 * JSON 객체를 Map 으로 만든다. 문자열 멤버는 그 값, 그 외 멤버는 JSON 문자열, JSON null 은 null.
	 */
	public static Map<String, String> makeDecodeJsonMap(String data, String method) {
		// A null or empty method means the data is already plain text.
		if (StringUtils.isNotEmpty(method)) data = decodeHash(data, method);
		Map<String, String> decodeMap = new LinkedHashMap<String, String>();
		// A top-level JSON value that is not an object throws IllegalStateException.
		for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
			JsonElement value = entry.getValue();
			// Example: {"a":"x","n":1,"t":["y"]} gives a=x, n=1, t=["y"].
			decodeMap.put(entry.getKey(), value.isJsonNull() ? null
					: value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : value.toString());
		}
		return decodeMap;
	}

	/**
	 * XML root 하위 요소를 Map 으로 만든다. listName 요소를 가진 요소(또는 반복되는 요소)는 값을 ',' 로 연결한다.
	 * 정상적인 XML 이 아니면 IllegalArgumentException.
	 */
	@SuppressWarnings("rawtypes")
	public static Map<String, String> makeDecodeXmlMap(String data, String method, String rootTag, String listName) {
		if (StringUtils.isNotEmpty(method)) data = decodeHash(data, method);
		Map xmlMap = XmlParser.getXMLParshing(data, "UTF-8");
		if (xmlMap == null) throw new IllegalArgumentException("Request body is not <" + rootTag + "> XML");
		Map<String, String> decodeMap = new LinkedHashMap<String, String>();
		xmlMap.forEach((k, v) -> {
			// A nested element is replaced by its listName child, and a missing child ends as "".
			if (v instanceof Map) v = ((Map) v).get(listName);
			// With listName "item", <tags><item>a</item><item>b</item></tags> gives tags=a,b.
			decodeMap.put(String.valueOf(k), v instanceof List ? StringUtils.join((List) v, ",") : StringUtil.valueOf(v));
		});
		return decodeMap;
	}
}
