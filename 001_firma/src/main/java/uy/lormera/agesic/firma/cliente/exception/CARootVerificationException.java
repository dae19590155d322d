package uy.lormera.agesic.firma.cliente.exception;

/** Verificación de la raíz del certificado errónea o cancelada.
 * 
 */
public class CARootVerificationException extends Exception {

	/**
	 * Raised when the certificate does not chain to a trusted root.
	 */
	public CARootVerificationException(String mensaje) {
		super(mensaje);
	}

}
