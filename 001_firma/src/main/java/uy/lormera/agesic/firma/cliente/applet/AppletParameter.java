/*
 * Declares an empty public class that holds no fields or methods.
 */
package uy.lormera.agesic.firma.cliente.applet;

public class AppletParameter {
}
