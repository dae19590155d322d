package org.jboss.ws.extensions.addressing;

import javax.xml.namespace.QName;

/**
 * Stand-in de la pila nativa de JBossWS, que ningún registro sirve: las constantes de
 * WS-Addressing 1.0.
 */
public class AddressingConstantsImpl {

    public static final String NAMESPACE = "http://www.w3.org/2005/08/addressing";

    public String getNamespaceURI() {
        return NAMESPACE;
    }

    public QName getActionQName() {
        return new QName(NAMESPACE, "Action", "wsa");
    }

    public QName getToQName() {
        return new QName(NAMESPACE, "To", "wsa");
    }

    public String getAnonymousURI() {
        return NAMESPACE + "/anonymous";
    }
}
