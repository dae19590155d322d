package es.mityc.javasign.pkstore;

/**
 * Stand-in de la clase homónima de la biblioteca MITyC javasign, que ningún registro sirve:
 * el error de un almacén de certificados que StoreException envuelve. El proyecto sólo la
 * nombra como tipo.
 */
public class CertStoreException extends Exception {

    private static final long serialVersionUID = 1L;
}
