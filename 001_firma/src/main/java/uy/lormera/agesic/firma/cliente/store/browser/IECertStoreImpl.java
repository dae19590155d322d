package uy.lormera.agesic.firma.cliente.store.browser;

import java.security.KeyStore;

/**
 * Certificados personales de Windows (los de Internet Explorer): el KeyStore Windows-MY. Fuera
 * de Windows no existe, y la lectura falla con StoreException.
 */
public class IECertStoreImpl extends BrowserCertStore {

    @Override
    protected KeyStore abrirKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("Windows-MY");
        // Windows-MY takes no stream or password, so load(null, null) opens the current user's
        // store.
        keyStore.load(null, null);
        return keyStore;
    }
}
