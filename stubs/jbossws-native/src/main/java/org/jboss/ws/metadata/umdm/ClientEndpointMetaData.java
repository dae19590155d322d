package org.jboss.ws.metadata.umdm;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: los metadatos del punto
 * final de un cliente.
 */
public class ClientEndpointMetaData {

    private final String endpointAddress;

    public ClientEndpointMetaData(String endpointAddress) {
        this.endpointAddress = endpointAddress;
    }

    public String getEndpointAddress() {
        return this.endpointAddress;
    }
}
