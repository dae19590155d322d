package uy.lormera.agesic.firma.cliente.exception;

import java.net.SocketTimeoutException;

/**
 * Se lanza cuando se excede el tiempo de timeout al invocar un servicio web
 *
 */
public class WSInvocationTimeOutException extends Exception  {
	/**
	 * Keeps the socket timeout as the cause, so the original stack trace is not lost.
	 */
	public WSInvocationTimeOutException(SocketTimeoutException e) {
		super(e);
	}


}
