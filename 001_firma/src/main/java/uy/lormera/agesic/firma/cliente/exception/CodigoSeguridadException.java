/*
 * A checked exception that declares no members of its own, so it carries only what Exception
 * provides.
 */
package uy.lormera.agesic.firma.cliente.exception;

public class CodigoSeguridadException extends Exception {
}
