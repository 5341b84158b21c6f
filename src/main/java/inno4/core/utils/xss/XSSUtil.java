package inno4.core.utils.xss;

import org.apache.commons.lang.StringUtils;

public class XSSUtil {

	/**
	 * 스크립트로 해석될 수 있는 문자를 HTML 엔티티로 바꾼다. 한 번에 바꾸므로 '&' 가 두 번 바뀌지 않는다.
	 */
	public static String replaceScriptToPlain(String value) {
		// replaceEach returns null for null input, and "&" is not re-escaped inside the new
		// entities.
		return StringUtils.replaceEach(value,
				new String[] { "&", "<", ">", "\"", "'" },
				new String[] { "&amp;", "&lt;", "&gt;", "&quot;", "&#39;" });
	}
}
