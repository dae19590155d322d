package javax.xml.ws.addressing.soap;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.addressing.AttributedURI;
import javax.xml.ws.addressing.EndpointReference;

/**
 * Stand-in de la API de WS-Addressing de JSR-261 que trae la pila nativa de JBossWS, que ningún
 * registro sirve: las propiedades de direccionamiento de un mensaje SOAP.
 */
public interface SOAPAddressingProperties {

    AttributedURI getAction();

    void setAction(AttributedURI action);

    AttributedURI getMessageID();

    void setMessageID(AttributedURI messageID);

    AttributedURI getTo();

    void setTo(AttributedURI to);

    EndpointReference getReplyTo();

    void setReplyTo(EndpointReference replyTo);

    /**
     * Escribe cada propiedad que tiene valor como su cabecera wsa: del mensaje.
     */
    void writeHeaders(SOAPMessage message);
}
