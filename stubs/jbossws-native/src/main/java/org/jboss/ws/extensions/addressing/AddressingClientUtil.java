package org.jboss.ws.extensions.addressing;

import java.net.URI;
import java.util.UUID;

import javax.xml.ws.addressing.AttributedURI;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: ayudas del cliente de
 * WS-Addressing.
 */
public class AddressingClientUtil {

    /**
     * Un identificador de mensaje nuevo y único en cada llamada: urn:uuid:...
     */
    public static AttributedURI createMessageID() {
        URI id = URI.create("urn:uuid:" + UUID.randomUUID());
        return () -> id;
    }
}
