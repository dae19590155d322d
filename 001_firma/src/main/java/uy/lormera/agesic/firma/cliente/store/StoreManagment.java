/*
 * Keeps the registered certificate stores in the order they were added and merges their signing
 * certificates into one list, skipping any certificate whose alias has already been seen. It reads
 * in three ways: browser stores only, PKCS#11 stores of one type, or every store. The PKCS#11
 * reads set or clear a shared flag, which isPKCS11_TOKEN_DETECTED returns.
 */
package uy.lormera.agesic.firma.cliente.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uy.lormera.agesic.firma.cliente.exception.DriverException;
import uy.lormera.agesic.firma.cliente.exception.StoreInvalidPasswordException;
import uy.lormera.agesic.firma.cliente.store.browser.IECertStoreImpl;
import uy.lormera.agesic.firma.cliente.store.browser.MozillaCertStoreImpl;
import uy.lormera.agesic.firma.cliente.store.pkcs11.PKCS11CertStoreImpl;
import uy.lormera.agesic.firma.cliente.store.pkcs11.PKCS11CertStoreImpl.PKCS11CertStoreType;

/** Administración de stores de certificados
 * 
 */
public class StoreManagment {

    public enum store_types {

        PKCS11, PKCS12, MOZILLA, IE
    };
    /**
     * Starts as false; the read methods set it when they reach a PKCS#11 store and clear it on
     * some failures, so the last PKCS#11 store handled decides its value.
     */
    private boolean PKCS11_TOKEN_DETECTED = false;

    List<CertStoreI> certStoreList = new ArrayList<CertStoreI>();

    public void addCertStore(CertStoreI pCertStoreI) {
	certStoreList.add(pCertStoreI);
    }

    public List<SofisCertificate> getSignCertificateFromBrowser() throws StoreInvalidPasswordException {
	System.out.println("StoreManagment:getSignCertificateFromBrowser");
	List<SofisCertificate> toReturn = new ArrayList<SofisCertificate>();
	Iterator<CertStoreI> it = certStoreList.iterator();
	
	// Tracks aliases already seen so the first certificate with an alias wins. If IE and Mozilla
	// stores both offer alias "x", only the copy from the store added first is kept.
	HashMap alias=new HashMap();
	
	while (it.hasNext()) {
	    CertStoreI csI = it.next();
	    try {
		if ((csI instanceof MozillaCertStoreImpl) || (csI instanceof IECertStoreImpl)) {
		    //para cada sofisCertificate ver que no exista otro con el mismo alias  
		    List<SofisCertificate> x509certs = csI.getSignCertificateFromStore();		   
		    Iterator<SofisCertificate> itX509 = x509certs.iterator();
		    while (itX509.hasNext()) {
			SofisCertificate cert = itX509.next();
			if (alias.containsKey(cert.getAlias())) {
			    continue;
			} else {
			    alias.put(cert.getAlias(), cert.getAlias());
			}
			toReturn.add(cert);
		    }				
		}
	    } catch(StoreInvalidPasswordException w){
		throw w;
	    } catch (Exception w) {
		w.printStackTrace();
	    }
	}
	return toReturn;
    }

    /**
     * Reads only PKCS#11 stores whose type equals the given type, giving each one the password and
     * path before it is read.
     */
    public List<SofisCertificate> getSignCertificateFromPKCS11(String pPassword, String pPath, PKCS11CertStoreType type, String activeProvider)
	    throws StoreInvalidPasswordException, DriverException {
	List<SofisCertificate> toReturn = new ArrayList<SofisCertificate>();
	Iterator<CertStoreI> it = certStoreList.iterator();
	
	HashMap alias=new HashMap();

	while (it.hasNext()) {
	    CertStoreI csI = it.next();
	    try {
				if ((csI instanceof PKCS11CertStoreImpl)
					&& ((PKCS11CertStoreImpl) csI).getType().equals(
							type)) {
					if (csI instanceof CertStorePasswordI) {
						CertStorePasswordI csPassI = (CertStorePasswordI) csI;
						csPassI.setPassword(pPassword);
					}
					((PKCS11CertStoreImpl) csI).setPath(pPath);
					// The flag is set before the read, so it stays true when the read fails with
					// anything other than a wrong password.
					this.PKCS11_TOKEN_DETECTED = true;
					List<SofisCertificate> x509certs = csI.getSignCertificateFromStore(activeProvider);					
					Iterator<SofisCertificate> itX509 = x509certs.iterator();
					while (itX509.hasNext()) {
						SofisCertificate cert = itX509.next();						
						if (alias.containsKey(cert.getAlias())) {
						    continue;
						} else {
						    alias.put(cert.getAlias(), cert.getAlias());
						}
						toReturn.add(cert);
					}
				}
		} catch (DriverException w) {
		    throw w;
		} catch (StoreInvalidPasswordException w) {
		    // Clears the flag before rethrowing, so a rejected password leaves no token marked as
		    // detected.
		    if (csI instanceof PKCS11CertStoreImpl) {
			this.PKCS11_TOKEN_DETECTED = false;
		    }
		    throw w;
		} catch (Exception w) {
			w.printStackTrace();	
		}
	}

	return toReturn;
    }

    /**
     * Reads every store of any kind and gives the password to each store that takes one; a driver
     * or password failure ends the scan and drops the certificates gathered so far.
     */
    public List<SofisCertificate> getSignCertificateFromStores(String pPassword) throws StoreInvalidPasswordException, DriverException {
	List<SofisCertificate> toReturn = new ArrayList<SofisCertificate>();
	Iterator<CertStoreI> it = certStoreList.iterator();
	
	HashMap alias=new HashMap();

	while (it.hasNext()) {
	    CertStoreI csI = it.next();
	    try {
		if (csI instanceof CertStorePasswordI) {
		    CertStorePasswordI csPassI = (CertStorePasswordI) csI;
		    csPassI.setPassword(pPassword);
		}		
				
		List<SofisCertificate> x509certs = csI.getSignCertificateFromStore();

		Iterator<SofisCertificate> itX509 = x509certs.iterator();
		while (itX509.hasNext()) {
		    SofisCertificate cert = itX509.next();
		    
		    if (alias.containsKey(cert.getAlias())) {
			continue;
		    } else {
			alias.put(cert.getAlias(), cert.getAlias());
		    }
		    	
		    toReturn.add(cert);
		}
		// Unlike the typed PKCS#11 read, this sets the flag only after the store's certificates
		// were read.
		if (csI instanceof PKCS11CertStoreImpl) {
		    this.PKCS11_TOKEN_DETECTED = true;
		}
	    }catch (DriverException w) {
		throw w;
	    } catch (StoreInvalidPasswordException w) {
		throw w;
	    } catch (Exception w) {
		// Any other failure from a PKCS#11 store clears the flag, even one set by an earlier
		// store, and the scan goes on.
		if (csI instanceof PKCS11CertStoreImpl) {
		    this.PKCS11_TOKEN_DETECTED = false;
		}
		w.printStackTrace();
	    }
	}

	return toReturn;
    }

    public boolean isPKCS11_TOKEN_DETECTED() {
	return PKCS11_TOKEN_DETECTED;
    }

    public void setPKCS11_TOKEN_DETECTED(boolean PKCS11_TOKEN_DETECTED) {
	this.PKCS11_TOKEN_DETECTED = PKCS11_TOKEN_DETECTED;
    }
}
