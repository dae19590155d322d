package uy.lormera.agesic.firma.cliente.exception;

/** Verificación de identificación de usuario cancelada.
 * 
 */
public class UserVerificationException extends Exception {

	/**
	 * Raised when the user identity check is cancelled.
	 */
	public UserVerificationException(String mensaje) {
		super(mensaje);
	}

}
