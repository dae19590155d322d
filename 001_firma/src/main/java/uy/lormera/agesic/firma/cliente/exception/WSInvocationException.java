package uy.lormera.agesic.firma.cliente.exception;

/**
 * Se lanza cuando falla la invocación de un servicio web
 *
 */
public class WSInvocationException extends Exception  {
	/**
	 * Keeps the failure of the call as the cause; the message is the cause's.
	 */
	public WSInvocationException(Throwable cause) {
		// cause must not be null: getMessage on a null cause throws NullPointerException.
		super(cause.getMessage(), cause);
	}

}
