/*
 * Adds WS-Addressing headers to outgoing SOAP messages as a JAX-WS handler. On the way out it
 * finds the addressing properties in the message context, or creates them if there are none. It
 * fills in Action, MessageID, To and ReplyTo only where they are still unset, then writes them as
 * SOAP headers. Action and To come from the SOAPAction value and the operation metadata. Inbound
 * messages pass through untouched.
 */
package uy.lormera.agesic.jbossws;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.addressing.AddressingBuilder;
import javax.xml.ws.addressing.AttributedURI;
import javax.xml.ws.addressing.EndpointReference;
import javax.xml.ws.addressing.soap.SOAPAddressingProperties;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;
import org.jboss.ws.api.handler.GenericHandler;
import org.jboss.ws.core.CommonMessageContext;
import org.jboss.ws.extensions.addressing.AddressingClientUtil;
import org.jboss.ws.extensions.addressing.AddressingConstantsImpl;
import org.jboss.ws.extensions.addressing.metadata.AddressingOpMetaExt;
import org.jboss.ws.extensions.addressing.soap.SOAPAddressingPropertiesImpl;
import org.jboss.ws.metadata.umdm.ClientEndpointMetaData;
import org.jboss.ws.metadata.umdm.OperationMetaData;

public class WSAddressingHandler extends GenericHandler {

    private static final Logger log = Logger.getLogger(WSAddressingHandler.class);

    private static final AddressingBuilder ADDR_BUILDER;

    private final static AddressingConstantsImpl ADDR_CONSTANTS = new AddressingConstantsImpl();

    /**
     * Header QNames this handler declares it understands (Action and To); filled once in the
     * static block and shared by every instance.
     */
    private final static Set<QName> HEADERS = new HashSet<QName>();

    static {
        ADDR_BUILDER = AddressingBuilder.getAddressingBuilder();
        
        HEADERS.add(ADDR_CONSTANTS.getActionQName());
        HEADERS.add(ADDR_CONSTANTS.getToQName());
    }

    /**
     * Wrapped unmodifiable so callers cannot change the shared static set.
     */
    public Set getHeaders() {
        return Collections.unmodifiableSet(HEADERS);
    }

    protected boolean handleOutbound(MessageContext msgContext) {
        log.debug("handleOutbound");

        SOAPAddressingProperties addrProps = (SOAPAddressingProperties)msgContext.get("javax.xml.ws.addressing.context");

        // Properties a caller placed under the plain key replace anything already under the
        // outbound key.
        if(addrProps != null) {
            msgContext.put("javax.xml.ws.addressing.context.outbound", addrProps);
            // APPLICATION scope makes the outbound properties visible to application code, not
            // only to handlers.
            msgContext.setScope("javax.xml.ws.addressing.context.outbound", MessageContext.Scope.APPLICATION);
        }

        SOAPAddressingProperties addrPropsOut = 
                (SOAPAddressingProperties)msgContext.get("javax.xml.ws.addressing.context.outbound");
        if (addrPropsOut == null) {
            // The new object is stored under the outbound key, so later lookups in this context
            // see the values filled in below.
            addrPropsOut = (SOAPAddressingPropertiesImpl)ADDR_BUILDER.newAddressingProperties();
            msgContext.put("javax.xml.ws.addressing.context.outbound", addrPropsOut);
            msgContext.setScope("javax.xml.ws.addressing.context.outbound", MessageContext.Scope.APPLICATION);
        }

        // Fill in only the addressing properties that are not already set
        if(addrPropsOut.getAction() == null)
            addrPropsOut.setAction(getAction(msgContext));

        if(addrPropsOut.getMessageID() == null)
            addrPropsOut.setMessageID(AddressingClientUtil.createMessageID());

        if(addrPropsOut.getTo() == null)
            addrPropsOut.setTo(getAddress(msgContext));

        if(addrPropsOut.getReplyTo() == null)
            addrPropsOut.setReplyTo(newAnonymousURI());

        // Assumes a SOAP handler context; any other context type fails with ClassCastException
        // here.
        SOAPMessageContext soapContext = (SOAPMessageContext)msgContext;

        SOAPMessage soapMessage = soapContext.getMessage();

        // Runs after all four fields are set, so the written headers include the defaults chosen
        // above.
        addrPropsOut.writeHeaders(soapMessage);

        // Allow the handler chain processing to continue
        return true;
    }

    /**
     * Inbound messages are neither read nor changed.
     */
    protected boolean handleInbound(MessageContext msgContext) {
        // Allow the handler chain processing to continue
        return true;
    }

    private AttributedURI getAction(MessageContext msgContext) {

        // This value survives only when there is no SOAPAction value and no operation metadata.
        String action = "UNSPECIFIED";

        if (msgContext.get("javax.xml.ws.soap.http.soapaction.uri") != null) {
            action = msgContext.get("javax.xml.ws.soap.http.soapaction.uri").toString();
        }

        OperationMetaData operationMD = ((CommonMessageContext)msgContext).getOperationMetaData();

        if(operationMD != null) {

            AddressingOpMetaExt addressingMD = 
                    (AddressingOpMetaExt)operationMD.getExtension(ADDR_CONSTANTS.getNamespaceURI());

            // With operation metadata present, the addressing extension's inbound action overrides
            // any SOAPAction value. If that is null, the operation's Java name is used instead.
            action = addressingMD.getInboundAction();

            if(action == null)
                action = operationMD.getJavaName();
        }

        return newURI(action);
    }

    /**
     * Returns null without operation metadata, so To is then set to null and stays empty.
     */
    private AttributedURI getAddress(MessageContext msgContext) {
        OperationMetaData operationMD = ((CommonMessageContext)msgContext).getOperationMetaData();

        if(operationMD != null) {
            ClientEndpointMetaData endpointMD = (ClientEndpointMetaData)operationMD.getEndpointMetaData();
            return newURI(endpointMD.getEndpointAddress());
        }

        return null;
    }

    private AttributedURI newURI(String uri) {
        try {
            return ADDR_BUILDER.newURI(uri);

        } catch(URISyntaxException ex) {
            // Converts the checked URISyntaxException into an unchecked WebServiceException, so a
            // malformed action or address stops outbound processing.
            throw new WebServiceException(ex.getMessage(), ex);
        }
    }

    private EndpointReference newAnonymousURI() {
        // By default, ReplyTo is an endpoint reference to the WS-Addressing anonymous address, so
        // replies come back on the same connection.
        return ADDR_BUILDER.newEndpointReference(newURI(ADDR_CONSTANTS.getAnonymousURI()).getURI());
    }
}
