package uy.lormera.agesic.firma.cliente.store.pkcs11;

import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.File;
import java.io.IOException;
import java.security.ProviderException;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.pkcs11.SunPKCS11;

import uy.lormera.agesic.firma.cliente.config.ConfigurationUtil;

/**
 * Archivo de configuración SunPKCS11 de un dispositivo, escrito con el primer driver candidato
 * del dispositivo que existe en esta máquina.
 */
public class PKCS11ConfigFile {

    private final ConfigurationUtil cfgUtil;

    public PKCS11ConfigFile(ConfigurationUtil cfgUtil) {
        this.cfgUtil = cfgUtil;
    }

    /**
     * Escribe en cfgPath la configuración del dispositivo y registra el proveedor
     * SunPKCS11-&lt;dispositivo&gt;.
     *
     * @param cfgPath   ruta del archivo .cfg
     * @param device    nombre del dispositivo, por ejemplo gemalto
     * @param userAgent agente de usuario, del que se toma el sistema operativo
     * @return el proveedor registrado, o null si el dispositivo no tiene driver aquí
     */
    public SunPKCS11 createConfigFile(String cfgPath, String device, UserAgent userAgent) throws IOException {
        // Null when no candidate file exists. In that case no file is written and no provider is
        // registered.
        String driver = buscarDriver(device, userAgent);
        if (driver == null) {
            return null;
        }
        new PKCS11Util(this.cfgUtil, null).writeFile(new File(cfgPath), device, driver, false, "", userAgent);
        try {
            // addProvider ignores a name that is already registered, so removing it first lets the
            // new driver replace the old one.
            Security.removeProvider("SunPKCS11-" + device);
            SunPKCS11 proveedor = (SunPKCS11) new SunPKCS11().configure(cfgPath);
            Security.addProvider(proveedor);
            return proveedor;
        } catch (ProviderException e) {
            Logger.getLogger(PKCS11ConfigFile.class.getName()).log(Level.WARNING, "No se pudo cargar el driver " + driver, e);
            return null;
        }
    }

    /**
     * Retorna el primer driver candidato del dispositivo (claves DISPOSITIVO_WIN, _LIN o _MAC,
     * separados por ';') que existe, o null si ninguno existe.
     */
    private String buscarDriver(String device, UserAgent userAgent) {
        // The browser's operating system decides. The JVM's os.name is used only when the agent
        // reports UNKNOWN.
        OperatingSystem grupo = userAgent.getOperatingSystem().getGroup();
        String os = System.getProperty("os.name", "").toLowerCase();
        String sufijo;
        if (grupo.equals(OperatingSystem.WINDOWS) || (grupo.equals(OperatingSystem.UNKNOWN) && os.contains("win"))) {
            sufijo = "_WIN";
        } else if (grupo.equals(OperatingSystem.LINUX) || (grupo.equals(OperatingSystem.UNKNOWN) && (os.contains("nix") || os.contains("nux") || os.contains("aix")))) {
            sufijo = "_LIN";
        } else {
            // Everything else, including UNKNOWN with no match in os.name, falls to _MAC.
            sufijo = "_MAC";
        }
        // Example: device gemalto on Linux reads the key GEMALTO_LIN.
        String candidatos = this.cfgUtil.getValue(device.toUpperCase() + sufijo);
        if (candidatos != null) {
            // Tried in order after trimming; blanks and paths that are not regular files are
            // skipped. Example: " ;/a.so;/b.so" gives /a.so if that file exists.
            for (String candidato : candidatos.split(";")) {
                if (!candidato.trim().isEmpty() && new File(candidato.trim()).isFile()) {
                    return candidato.trim();
                }
            }
        }
        return null;
    }
}
