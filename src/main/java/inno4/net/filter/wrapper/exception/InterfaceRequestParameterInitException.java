package inno4.net.filter.wrapper.exception;

/**
 * Filter 초기화 파라미터 조합이 허용되지 않을 때 발생.
 */
public class InterfaceRequestParameterInitException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception carrying a message and no cause.
	 */
	public InterfaceRequestParameterInitException(String message) {
		super(message);
	}
}
