package javax.xml.ws.addressing;

import java.net.URI;

/**
 * Stand-in de la API de WS-Addressing de JSR-261 que trae la pila nativa de JBossWS, que ningún
 * registro sirve: un URI de una propiedad de direccionamiento.
 */
public interface AttributedURI {

    URI getURI();
}
