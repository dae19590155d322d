package uy.lormera.agesic.firma.cliente.exception;

/** Exception asociada al almacén de certificados con password inválido.
 * 
 */
public class StoreInvalidPasswordException extends Exception {

    /**
     * Raised when a certificate store rejects the given password.
     */
    public StoreInvalidPasswordException(String mensaje){
        super(mensaje);
    }
}
