/*
 * Runs WSAddressingHandler over message contexts built by hand and reads back the wsa: headers it
 * leaves in the message. The outbound cases trace how Action is chosen: first the action of the
 * operation's addressing extension, then the operation name when metadata exists, then the
 * SOAPAction, and otherwise "UNSPECIFIED". To comes from the endpoint address, MessageID is a
 * fresh urn:uuid on each call, and ReplyTo defaults to the anonymous URI. Properties the caller
 * already placed in the context are kept, and an inbound message is left byte for byte as it was.
 */
package uy.lormera.agesic.jbossws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.addressing.AddressingBuilder;
import javax.xml.ws.addressing.soap.SOAPAddressingProperties;

import org.jboss.ws.core.jaxws.handler.SOAPMessageContextJAXWS;
import org.jboss.ws.extensions.addressing.AddressingConstantsImpl;
import org.jboss.ws.extensions.addressing.metadata.AddressingOpMetaExt;
import org.jboss.ws.metadata.umdm.ClientEndpointMetaData;
import org.jboss.ws.metadata.umdm.OperationMetaData;
import org.junit.jupiter.api.Test;

class WSAddressingHandlerTest {

    /**
     * Only headers in this namespace are collected, so other header blocks cannot disturb the
     * assertions.
     */
    private static final String NS = AddressingConstantsImpl.NAMESPACE;
    /**
     * This is the address given to the endpoint metadata, and tests expect it back as the To
     * header.
     */
    private static final String DIRECCION = "http://localhost:8080/AgesicFirmaWS/AgesicFirma";

    /**
     * Pasa un mensaje nuevo por el handler, con metadatos de la operación si se da su extensión
     * de direccionamiento, y retorna sus cabeceras wsa: por nombre.
     */
    private static Map<String, String> cabeceras(AddressingOpMetaExt extension, String soapAction) throws Exception {
        // true marks the context as outbound, which the stub constructor stores under
        // MESSAGE_OUTBOUND_PROPERTY.
        SOAPMessageContextJAXWS contexto = new SOAPMessageContextJAXWS(MessageFactory.newInstance().createMessage(), true);
        // A null extension means the context gets no operation metadata at all, so neither an
        // action nor an address can come from it; that is why To is absent in the no-metadata
        // case.
        if (extension != null) {
            OperationMetaData operacion = new OperationMetaData(new ClientEndpointMetaData(DIRECCION), "obtenerDocumentos");
            operacion.addExtension(NS, extension);
            contexto.setOperationMetaData(operacion);
        }
        if (soapAction != null) {
            // This key is the standard JAX-WS SOAPACTION_URI_PROPERTY, the source the handler
            // falls back to for Action.
            contexto.put("javax.xml.ws.soap.http.soapaction.uri", soapAction);
        }
        // handleMessage must return true so that processing of the handler chain continues.
        assertTrue(new WSAddressingHandler().handleMessage(contexto));
        // Headers are read from the context's current message, so the check still holds if the
        // handler swapped the message in with setMessage.
        return cabeceras(contexto.getMessage());
    }

    private static Map<String, String> cabeceras(SOAPMessage mensaje) throws Exception {
        Map<String, String> cabeceras = new HashMap<>();
        // A message without a SOAP header yields an empty map rather than failing.
        if (mensaje.getSOAPHeader() != null) {
            for (Iterator<?> it = mensaje.getSOAPHeader().getChildElements(); it.hasNext();) {
                Object hijo = it.next();
                // Text nodes and elements of other namespaces are skipped. Keys are local names,
                // so a repeated header keeps only its last value.
                if (hijo instanceof SOAPElement && NS.equals(((SOAPElement) hijo).getNamespaceURI())) {
                    cabeceras.put(((SOAPElement) hijo).getLocalName(), ((SOAPElement) hijo).getTextContent());
                }
            }
        }
        return cabeceras;
    }

    @Test
    void saliendoLlenaYEscribeLasPropiedadesQueFaltan() throws Exception {
        Map<String, String> completas = cabeceras(new AddressingOpMetaExt("urn:accion"), "urn:soapaction");
        assertEquals("urn:accion", completas.get("Action"));
        assertTrue(completas.get("MessageID").startsWith("urn:uuid:"));
        assertEquals(DIRECCION, completas.get("To"));
        assertEquals(new AddressingConstantsImpl().getAnonymousURI(), completas.get("ReplyTo"));

        // An extension with a null action falls back to the operation name, even though a
        // SOAPAction is present; metadata therefore outranks SOAPAction.
        assertEquals("obtenerDocumentos", cabeceras(new AddressingOpMetaExt(null), "urn:soapaction").get("Action"));
        assertEquals("urn:soapaction", cabeceras(null, "urn:soapaction").get("Action"));
        Map<String, String> sinMetadatos = cabeceras(null, null);
        // With neither metadata nor SOAPAction, the handler still writes an Action, using the
        // literal "UNSPECIFIED".
        assertEquals("UNSPECIFIED", sinMetadatos.get("Action"));
        assertEquals(null, sinMetadatos.get("To"));
        // Two separate handler runs must produce different MessageIDs.
        assertTrue(!completas.get("MessageID").equals(sinMetadatos.get("MessageID")));
    }

    @Test
    void conservaLasPropiedadesQueDioElLlamador() throws Exception {
        SOAPMessageContextJAXWS contexto = new SOAPMessageContextJAXWS(MessageFactory.newInstance().createMessage(), true);
        AddressingBuilder builder = AddressingBuilder.getAddressingBuilder();
        SOAPAddressingProperties propiedades = builder.newAddressingProperties();
        propiedades.setAction(builder.newURI("urn:propia"));
        propiedades.setReplyTo(builder.newEndpointReference(URI.create("http://localhost:9090/respuestas")));
        // The handler is expected to take the caller's properties from this key and fill in only
        // the ones that are missing.
        contexto.put("javax.xml.ws.addressing.context", propiedades);

        new WSAddressingHandler().handleMessage(contexto);
        Map<String, String> cabeceras = cabeceras(contexto.getMessage());
        assertEquals("urn:propia", cabeceras.get("Action"));
        assertEquals("http://localhost:9090/respuestas", cabeceras.get("ReplyTo"));
        // MessageID was not set by the caller, so the handler still generates one alongside the
        // kept Action and ReplyTo.
        assertTrue(cabeceras.get("MessageID").startsWith("urn:uuid:"));
    }

    @Test
    void entrandoDejaElMensajeIntacto() throws Exception {
        SOAPMessage mensaje = MessageFactory.newInstance().createMessage();
        mensaje.getSOAPBody().addChildElement("respuesta", "ns", "urn:prueba").addTextNode("ok");
        ByteArrayOutputStream antes = new ByteArrayOutputStream();
        mensaje.writeTo(antes);

        // false marks the context inbound. The serialized message before and after must match
        // exactly, so the handler may not add headers on the way in.
        assertTrue(new WSAddressingHandler().handleMessage(new SOAPMessageContextJAXWS(mensaje, false)));
        ByteArrayOutputStream despues = new ByteArrayOutputStream();
        mensaje.writeTo(despues);
        assertEquals(antes.toString(), despues.toString());
    }
}
