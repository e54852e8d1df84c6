package cz.nordevio.framework.exception;

/**
 * Error of the application layer, e.g. a failed request or a wrong input value.
 */
public class ApplicationException extends Exception {

	/**
	 * A fixed id keeps serialized instances readable across builds while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}
}
