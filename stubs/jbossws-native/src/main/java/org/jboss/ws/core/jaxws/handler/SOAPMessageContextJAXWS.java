package org.jboss.ws.core.jaxws.handler;

import java.util.Collections;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.jboss.ws.core.CommonMessageContext;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: el contexto que la pila da
 * a los handlers SOAP, a la vez CommonMessageContext y SOAPMessageContext.
 */
public class SOAPMessageContextJAXWS extends CommonMessageContext implements SOAPMessageContext {

    private static final long serialVersionUID = 1L;

    private SOAPMessage message;

    /**
     * @param message  el mensaje
     * @param outbound si el mensaje sale (MESSAGE_OUTBOUND_PROPERTY)
     */
    public SOAPMessageContextJAXWS(SOAPMessage message, boolean outbound) {
        this.message = message;
        put(MESSAGE_OUTBOUND_PROPERTY, outbound);
    }

    @Override
    public SOAPMessage getMessage() {
        return this.message;
    }

    @Override
    public void setMessage(SOAPMessage message) {
        this.message = message;
    }

    /**
     * Esta pila no tiene roles SOAP propios.
     */
    @Override
    public Set<String> getRoles() {
        return Collections.emptySet();
    }

    /**
     * Ningún handler de este proyecto lee cabeceras con JAXB.
     */
    @Override
    public Object[] getHeaders(QName header, JAXBContext context, boolean allRoles) {
        // This stub always throws here, whereas a JAX-WS context returns the matching headers.
        throw new UnsupportedOperationException("getHeaders no está en este stand-in");
    }
}
