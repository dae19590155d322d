/*
 * Decodes a fixed Base64 byte string, discards the result, and prints a greeting.
 */
package uy.lormera.agesic.firma.cliente;

import org.apache.commons.codec.binary.Base64;

/**
 * Hello world!
 *
 */
public class App 
{
    public static void main( String[] args )
    {
        
        Base64.decodeBase64("aaa".getBytes());
        System.out.println( "Hello World!" );
    }
}
