package inno4.core.utils.text;

public class StringUtil {

	/**
	 * null 은 "", 그 외에는 toString() 값.
	 */
	public static String valueOf(Object obj) {
		// This differs from String.valueOf, which turns null into the text "null".
		return obj == null ? "" : obj.toString();
	}
}
