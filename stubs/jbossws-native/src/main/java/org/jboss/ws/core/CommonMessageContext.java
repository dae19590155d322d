package org.jboss.ws.core;

import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.handler.MessageContext;

import org.jboss.ws.metadata.umdm.OperationMetaData;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: el contexto de un mensaje,
 * con sus propiedades, su alcance y los metadatos de la operación.
 */
public abstract class CommonMessageContext extends HashMap<String, Object> implements MessageContext {

    private static final long serialVersionUID = 1L;

    private final Map<String, Scope> scopes = new HashMap<>();

    private OperationMetaData operationMetaData;

    public OperationMetaData getOperationMetaData() {
        return this.operationMetaData;
    }

    public void setOperationMetaData(OperationMetaData operationMetaData) {
        this.operationMetaData = operationMetaData;
    }

    @Override
    public void setScope(String name, Scope scope) {
        if (!containsKey(name)) {
            throw new IllegalArgumentException("No existe la propiedad " + name);
        }
        this.scopes.put(name, scope);
    }

    @Override
    public Scope getScope(String name) {
        if (!containsKey(name)) {
            throw new IllegalArgumentException("No existe la propiedad " + name);
        }
        return this.scopes.getOrDefault(name, Scope.HANDLER);
    }
}
