package uy.lormera.agesic.firma.cliente.config;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Textos e imágenes de la interfaz, tomados de messages.properties. Un parámetro de inicio con
 * la misma clave tiene precedencia sobre el texto del archivo.
 */
public class MessagesUtil {

    /**
     * Loaded once for the default locale and shared by every instance.
     */
    private static final ResourceBundle MENSAJES = ResourceBundle.getBundle("messages");

    private final HashMap<String, String> opciones;

    /**
     * @param opciones parámetros de inicio, puede ser null
     */
    public MessagesUtil(HashMap<String, String> opciones) {
        this.opciones = opciones;
    }

    /**
     * Retorna el texto de la clave; la clave misma si no hay texto para ella.
     */
    public String getValue(String clave) {
        // A key given as a startup parameter wins even when its value is empty.
        if (this.opciones != null && this.opciones.containsKey(clave)) {
            return this.opciones.get(clave);
        }
        try {
            return MENSAJES.getString(clave);
        } catch (MissingResourceException e) {
            Logger.getLogger(MessagesUtil.class.getName()).log(Level.WARNING, "Mensaje sin texto: {0}", clave);
            // Returning the key shows it in the interface instead of failing.
            return clave;
        }
    }

    /**
     * Retorna la imagen cuyo recurso del classpath nombra el mensaje de la clave; null si no
     * existe.
     */
    public Image getAWTImageValue(String clave) {
        // The text is a resource path, relative to this class's package unless it starts with "/".
        // A missing text uses the key itself as the path.
        URL recurso = MessagesUtil.class.getResource(getValue(clave));
        try {
            return recurso == null ? null : ImageIO.read(recurso);
        } catch (IOException e) {
            Logger.getLogger(MessagesUtil.class.getName()).log(Level.WARNING, "No se pudo leer la imagen " + recurso, e);
            return null;
        }
    }
}
