package uy.lormera.agesic.firma.cliente.exception;

/** No se encontró el driver del dispositivo o el dispositivo no está conectado.
 * 
 */
public class DriverException extends Exception {

	/**
	 * Raised when no PKCS#11 driver is installed or no token is connected.
	 */
	public DriverException(String mensaje) {
		// Only a message is kept; no cause is attached.
		super(mensaje);
	}

}
