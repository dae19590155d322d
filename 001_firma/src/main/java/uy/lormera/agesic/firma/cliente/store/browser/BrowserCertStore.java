package uy.lormera.agesic.firma.cliente.store.browser;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import uy.lormera.agesic.firma.cliente.exception.StoreException;
import uy.lormera.agesic.firma.cliente.store.CertStoreI;
import uy.lormera.agesic.firma.cliente.store.SofisCertificate;

/**
 * Almacén de certificados de un navegador, leído a través de un KeyStore de Java. Sólo lista
 * los certificados que tienen clave privada.
 */
abstract class BrowserCertStore implements CertStoreI {

    /**
     * Set by each listing. getPrivateKey and getProvider use the store last opened, so a listing
     * must come first.
     */
    private KeyStore keyStore;

    /**
     * Abre y carga el KeyStore del navegador.
     */
    protected abstract KeyStore abrirKeyStore() throws Exception;

    @Override
    public List<SofisCertificate> getSignCertificateFromStore() throws StoreException {
        List<SofisCertificate> toReturn = new ArrayList<>();
        try {
            // The store is reopened on every call and replaces the one the earlier certificates
            // came from.
            this.keyStore = abrirKeyStore();
            for (String alias : Collections.list(this.keyStore.aliases())) {
                // Only key entries are listed. Trusted-certificate entries have no private key to
                // sign with.
                if (this.keyStore.isKeyEntry(alias)) {
                    // Assumes X.509. Any other type fails the cast, and the whole listing ends in
                    // StoreException.
                    X509Certificate cert = (X509Certificate) this.keyStore.getCertificate(alias);
                    toReturn.add(new SofisCertificate(alias, nombreComun(cert), cert, this));
                }
            }
            return toReturn;
        } catch (Exception e) {
            throw new StoreException(e);
        }
    }

    /**
     * El navegador tiene un único almacén: el driver no se usa.
     */
    @Override
    public List<SofisCertificate> getSignCertificateFromStore(String driver) throws StoreException {
        return getSignCertificateFromStore();
    }

    @Override
    public PrivateKey getPrivateKey(SofisCertificate certificado, String pass) throws StoreException {
        try {
            // A null password is passed on as null, not as an empty array.
            return (PrivateKey) this.keyStore.getKey(certificado.getAlias(), pass == null ? null : pass.toCharArray());
        } catch (Exception e) {
            throw new StoreException(e);
        }
    }

    @Override
    public Provider getProvider(SofisCertificate certificado) {
        // Null until a listing has opened the store.
        return this.keyStore == null ? null : this.keyStore.getProvider();
    }

    /**
     * El CN del sujeto, o el sujeto entero si no tiene CN.
     */
    private static String nombreComun(X509Certificate cert) throws Exception {
        // Example: CN=Juan Perez,O=Prueba,C=UY gives Juan Perez.
        String sujeto = cert.getSubjectX500Principal().getName();
        for (Rdn rdn : new LdapName(sujeto).getRdns()) {
            if ("CN".equalsIgnoreCase(rdn.getType())) {
                return rdn.getValue().toString();
            }
        }
        return sujeto;
    }
}
