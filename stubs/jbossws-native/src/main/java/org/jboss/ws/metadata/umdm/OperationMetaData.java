package org.jboss.ws.metadata.umdm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: los metadatos de una
 * operación, con sus extensiones por espacio de nombres.
 */
public class OperationMetaData {

    private final ClientEndpointMetaData endpointMetaData;
    private final String javaName;
    private final Map<String, Object> extensions = new HashMap<>();

    public OperationMetaData(ClientEndpointMetaData endpointMetaData, String javaName) {
        this.endpointMetaData = endpointMetaData;
        this.javaName = javaName;
    }

    public void addExtension(String namespace, Object extension) {
        this.extensions.put(namespace, extension);
    }

    public Object getExtension(String namespace) {
        return this.extensions.get(namespace);
    }

    public String getJavaName() {
        return this.javaName;
    }

    public ClientEndpointMetaData getEndpointMetaData() {
        return this.endpointMetaData;
    }
}
