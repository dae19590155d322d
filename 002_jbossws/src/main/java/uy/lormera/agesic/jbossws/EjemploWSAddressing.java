package uy.lormera.agesic.jbossws;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.jboss.ws.core.jaxws.handler.SOAPMessageContextJAXWS;
import org.jboss.ws.extensions.addressing.AddressingConstantsImpl;
import org.jboss.ws.extensions.addressing.metadata.AddressingOpMetaExt;
import org.jboss.ws.metadata.umdm.ClientEndpointMetaData;
import org.jboss.ws.metadata.umdm.OperationMetaData;

/**
 * Ejemplo que hace la parte de la pila JBossWS: arma un mensaje SOAP saliente y su contexto con
 * los metadatos de la operación (nombre Java, acción de WS-Addressing y dirección del punto
 * final), lo pasa por WSAddressingHandler e imprime el sobre con sus cabeceras.
 */
public class EjemploWSAddressing {

    public static void main(String[] args) throws Exception {
        SOAPMessage mensaje = MessageFactory.newInstance().createMessage();
        mensaje.getSOAPBody().addChildElement("obtenerDocumentos", "ns", "http://ws.firma.agesic.lormera.uy/")
                .addChildElement("id_transaccion", "ns").addTextNode("T1");

        // This endpoint address becomes the wsa:To header.
        OperationMetaData operacion = new OperationMetaData(
                new ClientEndpointMetaData("http://localhost:8080/AgesicFirmaWS/AgesicFirma"), "obtenerDocumentos");
        // The extension is keyed by the WS-Addressing namespace, and its action comes ahead of the
        // operation name as wsa:Action.
        operacion.addExtension(new AddressingConstantsImpl().getNamespaceURI(),
                new AddressingOpMetaExt("http://ws.firma.agesic.lormera.uy/AgesicFirma/obtenerDocumentosRequest"));
        // true marks the message outbound; the handler leaves inbound messages untouched.
        SOAPMessageContextJAXWS contexto = new SOAPMessageContextJAXWS(mensaje, true);
        contexto.setOperationMetaData(operacion);

        new WSAddressingHandler().handleMessage(contexto);

        // The envelope printed here carries the wsa: headers the handler added.
        mensaje.writeTo(System.out);
        System.out.println();
    }
}
