package javax.xml.ws.addressing;

/**
 * Stand-in de la API de WS-Addressing de JSR-261 que trae la pila nativa de JBossWS, que ningún
 * registro sirve: la referencia a un punto final, por su dirección.
 */
public interface EndpointReference {

    AttributedURI getAddress();
}
