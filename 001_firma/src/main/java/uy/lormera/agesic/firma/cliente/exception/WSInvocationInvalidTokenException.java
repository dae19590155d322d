/*
 * Checked exception offering the four usual Throwable constructor forms (message, cause, both, or
 * none), with no added fields or behavior.
 */
package uy.lormera.agesic.firma.cliente.exception;

public class WSInvocationInvalidTokenException extends Exception  {
    public WSInvocationInvalidTokenException(String message) {
		super(message);
	}

	public WSInvocationInvalidTokenException(Throwable cause) {
		super(cause);
	}

	public WSInvocationInvalidTokenException(String message, Throwable cause) {
		super(message, cause);
	}

	public WSInvocationInvalidTokenException() {
	}
}
