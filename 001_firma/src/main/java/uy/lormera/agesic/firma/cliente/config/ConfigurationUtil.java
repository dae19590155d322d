package uy.lormera.agesic.firma.cliente.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Configuración del programa, tomada de configuration.properties. Un parámetro de inicio con la
 * misma clave tiene precedencia sobre el valor del archivo.
 */
public class ConfigurationUtil {

    private static final Properties CONFIGURACION = new Properties();

    static {
        // Loaded once and shared by every instance. A read failure fails class initialization.
        try (InputStream in = ConfigurationUtil.class.getResourceAsStream("/configuration.properties")) {
            CONFIGURACION.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final HashMap<String, String> opciones;

    /**
     * @param opciones parámetros de inicio, puede ser null
     */
    public ConfigurationUtil(HashMap<String, String> opciones) {
        this.opciones = opciones;
    }

    /**
     * Retorna el valor de la clave, o null si no está configurada.
     */
    public String getValue(String clave) {
        // A key given as a startup parameter wins even when its value is empty.
        if (this.opciones != null && this.opciones.containsKey(clave)) {
            return this.opciones.get(clave);
        }
        return CONFIGURACION.getProperty(clave);
    }
}
