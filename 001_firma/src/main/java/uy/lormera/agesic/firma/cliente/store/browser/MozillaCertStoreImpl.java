package uy.lormera.agesic.firma.cliente.store.browser;

import java.io.File;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import sun.security.pkcs11.SunPKCS11;

/**
 * Certificados del perfil de Firefox: su base de certificados NSS, leída con SunPKCS11 en modo
 * NSS.
 */
public class MozillaCertStoreImpl extends BrowserCertStore {

    private final String perfil;

    /**
     * @param perfil carpeta del perfil de Firefox (la que tiene cert9.db o cert8.db)
     */
    public MozillaCertStoreImpl(String perfil) {
        this.perfil = perfil;
    }

    @Override
    protected KeyStore abrirKeyStore() throws Exception {
        // cert9.db es la base SQLite de NSS, que se nombra con el prefijo sql:
        String directorio = new File(this.perfil, "cert9.db").exists() ? "sql:" + this.perfil : this.perfil;
        // readOnly: the profile's certificate database is only read, never written.
        Provider proveedor = new SunPKCS11().configure("--name = mozilla\n"
                + "nssSecmodDirectory = \"" + directorio + "\"\n"
                + "nssModule = keystore\n"
                + "nssDbMode = readOnly\n");
        // addProvider ignores a name that is already registered, so the old SunPKCS11-mozilla is
        // removed first and each call replaces it.
        Security.removeProvider(proveedor.getName());
        Security.addProvider(proveedor);
        // The store is bound to this provider instance, not looked up by name.
        KeyStore keyStore = KeyStore.getInstance("PKCS11", proveedor);
        keyStore.load(null, null);
        return keyStore;
    }
}
