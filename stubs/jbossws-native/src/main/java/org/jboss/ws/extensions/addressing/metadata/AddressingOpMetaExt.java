package org.jboss.ws.extensions.addressing.metadata;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: la extensión de
 * WS-Addressing de los metadatos de una operación.
 */
public class AddressingOpMetaExt {

    private final String inboundAction;

    /**
     * @param inboundAction la acción de la operación, o null si no la declara
     */
    public AddressingOpMetaExt(String inboundAction) {
        this.inboundAction = inboundAction;
    }

    public String getInboundAction() {
        return this.inboundAction;
    }
}
