package uy.lormera.agesic.firma.cliente.store;

/**
 * Representacion de StoreCert que requieren password
 * 
 */
public interface CertStorePasswordI extends CertStoreI{

	/**
	 * Must be called before the certificates are read. StoreManagment sets it just before each
	 * read.
	 */
	public void setPassword(String pPassword);
}
