/*
 * Pairs an X509 certificate with the store it came from, plus a display name and an alias;
 * StoreManagment uses the alias to drop duplicate certificates across stores, and toString returns
 * the name.
 */
package uy.lormera.agesic.firma.cliente.store;

import java.security.cert.X509Certificate;

/** Representación de Certificado del sistema.
 * 
 */

public class SofisCertificate {
	/**
	 * Starts as true and changes only through setOk.
	 */
	private boolean ok =true;
	private String alias;
	private String nombre;
	private Integer pos;
	private X509Certificate certificate;
	private CertStoreI store;

	public SofisCertificate(String pAlias, String pNombre,
			X509Certificate pCertificate, CertStoreI pStore) {
		super();
		this.alias = pAlias;
		this.nombre = pNombre;
		this.certificate = pCertificate;
		this.store = pStore;
	}

	/**
	 * Index-based constructor: alias and name both take the given name and pos is set, while the
	 * other constructor leaves pos null.
	 */
	public SofisCertificate(String pNombre, Integer pPos,
			X509Certificate pCertificate, CertStoreI pStore) {
		super();
		this.alias = pNombre;
		this.nombre = pNombre;
		this.pos = pPos;
		this.certificate = pCertificate;
		this.store = pStore;
	}

	public String getNombre() {
		return nombre;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean pOk) {
		this.ok = pOk;
	}

	public Integer getPos() {
		return pos;
	}

	public void setPos(Integer pos) {
		this.pos = pos;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public CertStoreI getStore() {
		return store;
	}

	public void setStore(CertStoreI pStore) {
		this.store = pStore;
	}

	@Override
	public String toString(){
		return this.nombre;
	}

}
