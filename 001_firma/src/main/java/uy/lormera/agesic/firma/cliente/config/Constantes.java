/*
 * Holds the model name strings for the supported token families, plus the catch-all "Otro"; they
 * are plain constants with no behavior.
 */
package uy.lormera.agesic.firma.cliente.config;

/** Constantes utilizadas.
 * 
 */
public class Constantes {
	
	public static final String MODELO_ALADDIN = "Aladdin";
	public static final String MODELO_SAFENET = "SafeNet";
	public static final String MODELO_EPASS2003 = "ePass2003";
	public static final String MODELO_EPASS3003AUTO = "ePass3003Auto";
	public static final String MODELO_GEMALTO = "Gemalto";
	public static final String MODELO_ACSCryptoMate = "ACSCryptoMate";
	public static final String MODELO_OTRO = "Otro";
}
