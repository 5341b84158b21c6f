package inno4.core.utils.map;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MapUtil {

	/**
	 * "a=1&b=2" 를 순서가 유지되는 Map {a=1, b=2} 로 만든다. URL decode 는 하지 않는다.
	 * 각 쌍은 첫 '=' 에서 나누고, '=' 가 없으면 값은 "", 빈 쌍은 건너뛴다.
	 */
	public static Map<String, String> getMapAsQueryString(String queryString) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// StringUtils.split drops empty tokens, so "a=1&&b=2" and a trailing '&' add no pair, and
		// a null query gives an empty map.
		for (String pair : StringUtils.split(StringUtils.defaultString(queryString), "&")) {
			int index = pair.indexOf('=');
			if (index < 0) {
				map.put(pair, "");
			} else {
				// A repeated key keeps its first position in the map but takes the last value:
				// "a=1&a=2" gives {a=2}.
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}
}
