package inno4.core.utils.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlParser {

	/**
	 * XML 문자열의 root 요소 하위 요소를 Map 으로 만든다. 문자열은 이미 decode 된 것이므로 문자 그대로 읽고,
	 * encoding 과 XML 선언의 encoding 으로 다시 decode 하지 않는다.
	 * 하위 요소가 있으면 Map, 없으면 text, 같은 이름이 반복되면 List.
	 * 정상적인 XML 이 아니면 null.
	 */
	@SuppressWarnings("rawtypes")
	public static Map getXMLParshing(String xml, String encoding) {
		try {
			// The factory is not namespace aware, so tag names keep any prefix, e.g. "ns:item".
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return getChildMap(root);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map getChildMap(Element parent) {
		Map map = new LinkedHashMap();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Whitespace, comment and other non-element nodes between elements are ignored.
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element element = (Element) node;
			boolean hasChild = false;
			// One element child is enough to make this a Map, and any text beside it is dropped.
			for (Node child = element.getFirstChild(); child != null && !hasChild; child = child.getNextSibling()) {
				hasChild = child.getNodeType() == Node.ELEMENT_NODE;
			}
			// An empty element gives "" rather than null, so the null test below only means the
			// key is new.
			Object value = hasChild ? getChildMap(element) : element.getTextContent();
			Object old = map.get(element.getTagName());
			if (old == null) {
				map.put(element.getTagName(), value);
			} else {
				// The list starts on the second occurrence, so an element seen once stays a plain
				// Map or String.
				if (!(old instanceof List)) {
					old = new ArrayList(Collections.singletonList(old));
					map.put(element.getTagName(), old);
				}
				((List) old).add(value);
			}
		}
		return map;
	}
}
