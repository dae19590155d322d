/*
 * The contract each certificate store fulfils: list its signing certificates, optionally for a
 * given driver name, then get a listed certificate's private key with a password and the Provider
 * tied to that certificate.
 */
package uy.lormera.agesic.firma.cliente.store;

import java.security.PrivateKey;
import java.security.Provider;
import java.util.List;

import uy.lormera.agesic.firma.cliente.exception.DriverException;
import uy.lormera.agesic.firma.cliente.exception.StoreException;
import uy.lormera.agesic.firma.cliente.exception.StoreInvalidPasswordException;

public interface CertStoreI {

	public List<SofisCertificate> getSignCertificateFromStore() throws StoreException,DriverException,
			StoreInvalidPasswordException;

        /**
         * StoreManagment calls this overload on PKCS#11 stores, passing its active provider string
         * as the driver.
         */
        public List<SofisCertificate> getSignCertificateFromStore(String driver) throws StoreException,DriverException,
			StoreInvalidPasswordException;

	public PrivateKey getPrivateKey(SofisCertificate x509,String pass) throws StoreException, StoreInvalidPasswordException;

	public Provider getProvider(SofisCertificate cert);
}
