/*
 * Writes a Map as an XML string by recursion. makeXmlString adds the declaration and the root
 * element. appendElements walks the entries in the map's own iteration order, and appendElement
 * writes one element, calling back into appendElements when the value is a Map. Text is escaped
 * for '&', '<' and '>' in a single pass, while tag names are written exactly as given.
 */
package inno4.core.utils.xml;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class XmlWriter {

	/**
	 * Map 을 rootTag 아래 XML 문자열로 만든다.
	 * Map 값은 하위 요소, List 값은 항목마다 listItemTag 요소(listKeyView 이면 key 요소로 감싼다),
	 * null 은 빈 요소, 그 외는 String.valueOf 값을 escape 해서 넣는다.
	 */
	@SuppressWarnings("rawtypes")
	public static String makeXmlString(Map data, String encoding, String rootTag, boolean listKeyView, String listItemTag) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>");
		sb.append("<").append(rootTag).append(">");
		appendElements(sb, data, listKeyView, listItemTag);
		return sb.append("</").append(rootTag).append(">").toString();
	}

	@SuppressWarnings("rawtypes")
	private static void appendElements(StringBuilder sb, Map data, boolean listKeyView, String listItemTag) {
		data.forEach((k, v) -> {
			// Example with {tags=[a, b]} and listItemTag "item": listKeyView true gives
			// <tags><item>a</item><item>b</item></tags>, while false gives only the two item
			// elements, so the key name tags never appears.
			if (v instanceof List) {
				if (listKeyView) sb.append("<").append(k).append(">");
				for (Object item : (List) v) {
					appendElement(sb, listItemTag, item, listKeyView, listItemTag);
				}
				if (listKeyView) sb.append("</").append(k).append(">");
			} else {
				appendElement(sb, String.valueOf(k), v, listKeyView, listItemTag);
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private static void appendElement(StringBuilder sb, String tag, Object value, boolean listKeyView, String listItemTag) {
		sb.append("<").append(tag).append(">");
		if (value instanceof Map) {
			appendElements(sb, (Map) value, listKeyView, listItemTag);
		} else if (value != null) {
			sb.append(StringUtils.replaceEach(String.valueOf(value), new String[] { "&", "<", ">" }, new String[] { "&amp;", "&lt;", "&gt;" }));
		}
		sb.append("</").append(tag).append(">");
	}
}
