/*
 * Checked exception that only wraps a root cause, with no message.
 */
package uy.lormera.agesic.firma.cliente.exception;

/** Excepción de firma.
 * 
 */
public class SignException extends Exception{

	public SignException(Throwable rootCause) {
		super(rootCause);
	}

}
