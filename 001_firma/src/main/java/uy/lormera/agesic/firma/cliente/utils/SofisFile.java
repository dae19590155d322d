/*
 * Pairs a file name with its contents. The constructor stores the given array as it is, and
 * getBytes returns that same array, so changes made by the caller show through.
 */
package uy.lormera.agesic.firma.cliente.utils;

public class SofisFile {
    private final String nombre;
    private final byte[] bytes;

    public SofisFile(String nombre, byte[] bytes) {

        this.nombre = nombre;
        this.bytes = bytes;

    }

    /**
     * @return the nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        return bytes;
    }
}
