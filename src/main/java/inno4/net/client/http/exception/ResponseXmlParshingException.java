package inno4.net.client.http.exception;

/**
 * 응답 본문이 정상적인 XML 형태가 아닐 때 발생.
 */
public class ResponseXmlParshingException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception carrying a message and no cause.
	 */
	public ResponseXmlParshingException(String message) {
		super(message);
	}
}
