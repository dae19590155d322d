package uy.lormera.agesic.firma.cliente.exception;

/** Verificación de CRL errónea o cancelada.
 * 
 */
public class CRLVerificationException extends Exception {

	/**
	 * Raised when CRL checking fails or is cancelled.
	 */
	public CRLVerificationException(String mensaje) {
		super(mensaje);
	}

}
