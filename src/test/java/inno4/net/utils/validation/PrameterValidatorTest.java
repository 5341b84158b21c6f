/*
 * Checks PrameterValidator.checkParam against one rule table, expecting null for a passing map and
 * otherwise a message naming the failing field.
 */
package inno4.net.utils.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PrameterValidatorTest {

	/**
	 * Each row holds key, type, emptiness rule, minimum length, maximum length and forbidden
	 * parts, and -1 leaves a bound unset.
	 */
	private static final Object[][] RULES = {
		{ "id", PrameterValidator.TYPE_STRING, PrameterValidator.NOT_EMPTY, -1, -1, null },
		{ "age", PrameterValidator.TYPE_NUMBER, PrameterValidator.EMPTY, -1, -1, null },
		{ "code", PrameterValidator.TYPE_STRING, PrameterValidator.EMPTY, 3, -1, null },
		{ "memo", PrameterValidator.TYPE_STRING, PrameterValidator.EMPTY, -1, 5, null },
		{ "nick", PrameterValidator.TYPE_STRING, PrameterValidator.EMPTY, 2, 8, "<: script" },
	};

	/**
	 * The id field is filled first, so its required rule passes unless the case overrides id.
	 */
	private static String check(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "kim");
		params.put(key, value);
		return PrameterValidator.checkParam(RULES, params);
	}

	@Test
	public void checkParamRules() {
		assertEquals("id은(는) 필수 값", check("id", ""));
		assertEquals("age은(는) 숫자만 입력 가능", check("age", "1a"));
		assertNull(check("age", "12"));
		// These cases imply that a Hangul syllable counts as three toward the limits, as UTF-8
		// bytes do, so "한" meets the minimum of 3.
		assertNull(check("code", "한"));
		assertEquals("code 자리수 오류", check("code", "ab"));
		assertNull(check("memo", "abcde"));
		assertEquals("memo 자리수 오류", check("memo", "한글"));
		assertEquals("nick 자리수 오류", check("nick", "a"));
		assertEquals("nick 자리수 오류", check("nick", "한글한"));
		// Either part of the list, < or script, rejects the value.
		assertEquals("nick 유효하지 않는 입력값 [<: script]", check("nick", "<b>"));
		assertEquals("nick 유효하지 않는 입력값 [<: script]", check("nick", "script"));
		assertNull(check("nick", "한글"));
	}
}
