package javax.xml.ws.addressing;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.ws.addressing.soap.SOAPAddressingProperties;

import org.jboss.ws.extensions.addressing.soap.SOAPAddressingPropertiesImpl;

/**
 * Stand-in de la API de WS-Addressing de JSR-261 que trae la pila nativa de JBossWS, que ningún
 * registro sirve: crea las propiedades de direccionamiento, sus URI y referencias.
 */
public class AddressingBuilder {

    public static AddressingBuilder getAddressingBuilder() {
        return new AddressingBuilder();
    }

    public SOAPAddressingProperties newAddressingProperties() {
        return new SOAPAddressingPropertiesImpl();
    }

    public AttributedURI newURI(String uri) throws URISyntaxException {
        URI valor = new URI(uri);
        return () -> valor;
    }

    public EndpointReference newEndpointReference(URI address) {
        return () -> () -> address;
    }
}
