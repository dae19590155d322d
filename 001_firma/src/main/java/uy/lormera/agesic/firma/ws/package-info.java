/**
 * Package elements default to the service namespace and are namespace-qualified.
 */
@XmlSchema(namespace = "http://ws.firma.agesic.lormera.uy/", elementFormDefault = XmlNsForm.QUALIFIED)
package uy.lormera.agesic.firma.ws;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
