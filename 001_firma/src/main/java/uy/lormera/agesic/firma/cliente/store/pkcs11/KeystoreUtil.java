package uy.lormera.agesic.firma.cliente.store.pkcs11;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import uy.lormera.agesic.firma.cliente.config.ConfigurationUtil;
import uy.lormera.agesic.firma.cliente.config.MessagesUtil;

public class KeystoreUtil {

    MessagesUtil msgUtil;
    ConfigurationUtil cfgUtil;

    public KeystoreUtil(ConfigurationUtil cfgUtil, MessagesUtil msgUtil) {
        this.msgUtil = msgUtil;
        this.cfgUtil = cfgUtil;
    }

    /**
     * Loads a PKCS12 Keystore from a file.
     *
     * @param ksPass
     * @param pathKeystore
     * @return the loaded Keystore
     * @throws java.lang.Exception
     */
    public KeyStore loadPKCS12KeyStore(String ksPass, String pathKeystore) throws Exception {
        File file = new File(pathKeystore);

        try (InputStream inStream = new FileInputStream(file)) {
            // The keystore type is fixed to PKCS12, so a JKS-format file is not expected to load here.
            KeyStore keyStorePKCS12 = KeyStore.getInstance("PKCS12");
            // A null ksPass throws NullPointerException here; the stream is closed by the try
            // block on both success and failure.
            keyStorePKCS12.load(inStream, ksPass.toCharArray());
            return keyStorePKCS12;
        }
    }

}
