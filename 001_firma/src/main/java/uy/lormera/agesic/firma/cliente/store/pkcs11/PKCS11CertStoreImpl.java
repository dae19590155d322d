/*
 * Lists the signing certificates held either on a PKCS#11 token or in a PKCS#12 file, chosen by
 * the type fixed at construction, and returns the private key for a chosen certificate. The path
 * and password must be set through the setters before listing. Listing loads a KeyStore and keeps
 * it in a field. getPrivateKey later reads that field, so it works against the store loaded by the
 * most recent listing call.
 */
package uy.lormera.agesic.firma.cliente.store.pkcs11;

import eu.bitwalker.useragentutils.UserAgent;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.security.auth.login.FailedLoginException;

import uy.lormera.agesic.firma.cliente.config.ConfigurationUtil;
import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.exception.DriverException;
import uy.lormera.agesic.firma.cliente.exception.StoreException;
import uy.lormera.agesic.firma.cliente.exception.StoreInvalidPasswordException;
import uy.lormera.agesic.firma.cliente.store.CertStorePasswordI;
import uy.lormera.agesic.firma.cliente.store.SofisCertificate;

public class PKCS11CertStoreImpl implements CertStorePasswordI {

    private PKCS11CertStoreType type;
    private String path;
    private String password;

    private KeyStore keyStore;

    private UserAgent userAgent;

    private MessagesUtil msgUtil;
    private ConfigurationUtil cfgUtil;

    public enum PKCS11CertStoreType {
        ETOKEN, FILE
    }

    /**
     * The options map feeds both the message lookup and the configuration helper, which are passed
     * on to the loaders.
     */
    public PKCS11CertStoreImpl(PKCS11CertStoreType type, UserAgent userAgent, HashMap<String, String> opciones) {
        this.type = type;
        this.userAgent = userAgent;
        msgUtil = new MessagesUtil(opciones);
        cfgUtil = new ConfigurationUtil(opciones);

    }

    @Override
    public List<SofisCertificate> getSignCertificateFromStore() throws StoreException, DriverException, StoreInvalidPasswordException {
        return null;
    }

    @Override
    public List<SofisCertificate> getSignCertificateFromStore(String activeProvider) throws StoreException, DriverException, StoreInvalidPasswordException {
        List<SofisCertificate> toReturn = new ArrayList<>();
        try {
            // Cleared first so that a failed load leaves no earlier store behind for getPrivateKey
            // to use.
            keyStore = null;
            PKCS11Util util = new PKCS11Util(cfgUtil, msgUtil);

            if (type.equals(PKCS11CertStoreType.ETOKEN)) {
                keyStore = util.loadTokenKeyStore(password, userAgent, activeProvider);
            } else if (type.equals(PKCS11CertStoreType.FILE)) {
                keyStore = new KeystoreUtil(cfgUtil, msgUtil).loadPKCS12KeyStore(password, path);
            }

            // When the loader yields no KeyStore, the caller gets an empty list rather than an
            // error.
            if (keyStore == null) {
                return toReturn;
            }
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                try {
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                    // The name is the value of the first subject attribute. For example, "CN=Test
                    // User, O=Org, C=UY" splits to "CN=Test User", which gives "Test User".
                    String[] aux = cert.getSubjectDN().getName().split(",");
                    String cn = aux[0].trim().split("=")[1];
                    toReturn.add(new SofisCertificate(alias, cn, cert, this));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    //alias incorrecto
                    SofisCertificate cert = new SofisCertificate(alias, "", null, this);
                    cert.setOk(false);
                    toReturn.add(cert);
                }
            }

            return toReturn;

        } catch (StoreException e) {
            throw e;
        } catch (StoreInvalidPasswordException e) {
            throw e;
        } catch (DriverException e) {
            throw e;
        } catch (Exception e) {
            throw new StoreException(e);
        }
    }

    @Override
    public PrivateKey getPrivateKey(SofisCertificate certificate, String certificatePass) throws StoreException, StoreInvalidPasswordException {

        try {
            // The key is unlocked with the per-call certificate password, not the store password
            // given to setPassword.
            return (PrivateKey) keyStore.getKey(certificate.getAlias(), certificatePass.toCharArray());
        } catch (Exception ioEx) {
            // A wrong password shows up as the cause of the failure and is reported with the
            // localized invalid-password message. Other failures become a StoreException.
            if (ioEx.getCause() instanceof UnrecoverableKeyException || ioEx.getCause() instanceof FailedLoginException) {
                throw new StoreInvalidPasswordException(msgUtil.getValue("MSG_CONTRASENIA_INVALIDA"));
            }
            throw new StoreException(ioEx);
        }

    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Provider getProvider(SofisCertificate sofisCert) {
        return null;
    }

    public PKCS11CertStoreType getType() {
        return type;
    }

}
