package inno4.net.utils.request.exception;

/**
 * 필수 Request Header 파라미터가 없을 때 발생.
 */
public class NotFoundHeaderParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception carrying a message and no cause.
	 */
	public NotFoundHeaderParameterException(String message) {
		super(message);
	}
}
