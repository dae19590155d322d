package org.jboss.ws.extensions.addressing.soap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.addressing.AttributedURI;
import javax.xml.ws.addressing.EndpointReference;
import javax.xml.ws.addressing.soap.SOAPAddressingProperties;

import org.jboss.ws.extensions.addressing.AddressingConstantsImpl;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: las propiedades de
 * WS-Addressing de un mensaje SOAP, que se escriben como cabeceras wsa:.
 */
public class SOAPAddressingPropertiesImpl implements SOAPAddressingProperties {

    private AttributedURI action;
    private AttributedURI messageID;
    private AttributedURI to;
    private EndpointReference replyTo;

    @Override
    public AttributedURI getAction() {
        return this.action;
    }

    @Override
    public void setAction(AttributedURI action) {
        this.action = action;
    }

    @Override
    public AttributedURI getMessageID() {
        return this.messageID;
    }

    @Override
    public void setMessageID(AttributedURI messageID) {
        this.messageID = messageID;
    }

    @Override
    public AttributedURI getTo() {
        return this.to;
    }

    @Override
    public void setTo(AttributedURI to) {
        this.to = to;
    }

    @Override
    public EndpointReference getReplyTo() {
        return this.replyTo;
    }

    @Override
    public void setReplyTo(EndpointReference replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * Agrega a la cabecera SOAP (creándola si falta) wsa:Action, wsa:MessageID, wsa:To y
     * wsa:ReplyTo/wsa:Address, cada una sólo si tiene valor.
     */
    @Override
    public void writeHeaders(SOAPMessage message) {
        try {
            SOAPHeader header = message.getSOAPHeader() != null ? message.getSOAPHeader() : message.getSOAPPart().getEnvelope().addHeader();
            // Only Action, MessageID, To and the ReplyTo address are written in this stub, whereas
            // the JBossWS class also writes other addressing headers such as wsa:From, wsa:FaultTo
            // and wsa:RelatesTo.
            agregar(header, "Action", this.action);
            agregar(header, "MessageID", this.messageID);
            agregar(header, "To", this.to);
            if (this.replyTo != null) {
                agregar(header.addChildElement("ReplyTo", "wsa", AddressingConstantsImpl.NAMESPACE), "Address", this.replyTo.getAddress());
            }
            message.saveChanges();
        } catch (SOAPException e) {
            throw new WebServiceException(e);
        }
    }

    private static void agregar(SOAPElement padre, String nombre, AttributedURI valor) throws SOAPException {
        if (valor != null) {
            padre.addChildElement(nombre, "wsa", AddressingConstantsImpl.NAMESPACE).addTextNode(valor.getURI().toString());
        }
    }
}
