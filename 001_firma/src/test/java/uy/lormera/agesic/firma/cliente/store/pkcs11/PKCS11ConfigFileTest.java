/*
 * Checks that PKCS11ConfigFile picks the first configured driver library that exists, writes a
 * SunPKCS11 configuration file for it, and installs the provider it returns; when no configured
 * library is found, it returns null and no provider.
 */
package uy.lormera.agesic.firma.cliente.store.pkcs11;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.DRIVER;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;

import org.junit.jupiter.api.Test;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;
import sun.security.pkcs11.SunPKCS11;
import uy.lormera.agesic.firma.cliente.applet.Pruebas;
import uy.lormera.agesic.firma.cliente.config.ConfigurationUtil;

class PKCS11ConfigFileTest {

    @Test
    void escribeLaConfiguracionSiElDriverExisteYSinoRetornaNull() throws Exception {
        Pruebas.preparar();
        // The GEMALTO_LIN option holds two paths separated by ';'. The first path does not exist,
        // so the assertion on the library line expects DRIVER, the second path, to be chosen.
        PKCS11ConfigFile archivo = new PKCS11ConfigFile(new ConfigurationUtil(Pruebas.opciones("GEMALTO_LIN=/no/existe.so;" + DRIVER)));
        UserAgent linux = new UserAgent(OperatingSystem.LINUX, Browser.UNKNOWN);
        Path cfg = Paths.get(System.getProperty("java.io.tmpdir"), "prueba-gemalto.cfg");

        SunPKCS11 proveedor = archivo.createConfigFile(cfg.toString(), "gemalto", linux);
        String contenido = Files.readString(cfg);
        assertTrue(contenido.contains("name = gemalto"));
        assertTrue(contenido.contains("library = " + DRIVER));
        // The JDK names a SunPKCS11 provider "SunPKCS11-" plus the configured name. assertSame
        // therefore shows that the instance returned is the one added to Security.
        assertSame(proveedor, Security.getProvider("SunPKCS11-gemalto"));

        // The options name a path only for GEMALTO_LIN, so "epass2003" has no library to use and
        // the method is expected to give null.
        assertNull(archivo.createConfigFile(Paths.get(System.getProperty("java.io.tmpdir"), "prueba-epass.cfg").toString(), "epass2003", linux));
    }
}
