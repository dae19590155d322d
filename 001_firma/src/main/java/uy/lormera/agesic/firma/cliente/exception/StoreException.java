package uy.lormera.agesic.firma.cliente.exception;

import es.mityc.javasign.pkstore.CertStoreException;

/** Excepción asociada a la carga del store de certificados.
 * 
 */
public class StoreException extends Exception {

	/**
	 * Wraps the library's certificate store error, keeping it as the cause.
	 */
	public StoreException(CertStoreException pStoreEx) {
		super(pStoreEx);
	}

	public StoreException(Exception io) {
		super(io);
	}

	/**
	 * Used when the failure has only a message and no cause.
	 */
	public StoreException(String string) {
		super(string);
	}

}
