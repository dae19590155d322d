/*
 * JAX-WS client entry point for the signing web service. A static block resolves the WSDL location
 * once, when the class loads. The no-argument constructor binds that location to the fixed service
 * name, and the port getters return AgesicFirma proxies, optionally configured with features.
 */
package uy.lormera.agesic.firma.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "AgesicFirmaWS",
targetNamespace = "http://ws.firma.agesic.lormera.uy/",
wsdlLocation = "http://localhost:8080/AgesicFirmaWS/AgesicFirma?wsdl")
public class AgesicFirmaWS
extends Service
{

    private final static URL AGESICFIRMAWS_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(uy.lormera.agesic.firma.ws.AgesicFirmaWS.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = uy.lormera.agesic.firma.ws.AgesicFirmaWS.class.getResource(".");
            // Because the spec is an absolute URL, the class-relative base is ignored and the
            // result is the localhost WSDL address.
            url = new URL(baseUrl, "http://localhost:8080/AgesicFirmaWS/AgesicFirma?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://localhost:8080/AgesicFirmaWS/AgesicFirma?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // If the URL could not be built, url is still null here, and that null becomes the WSDL
        // location used by the no-argument constructor.
        AGESICFIRMAWS_WSDL_LOCATION = url;
    }

    /**
     * Lets callers point the client at a different WSDL location or service name.
     */
    public AgesicFirmaWS(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AgesicFirmaWS() {
        super(AGESICFIRMAWS_WSDL_LOCATION, new QName("http://ws.firma.agesic.lormera.uy/", "AgesicFirmaWS"));
    }

    /**
     *
     * @return
     * returns AgesicFirma
     */
    @WebEndpoint(name = "AgesicFirmaWSPort")
    public AgesicFirma getAgesicFirmaWSPort() {
        return super.getPort(new QName("http://ws.firma.agesic.lormera.uy/", "AgesicFirmaWSPort"), AgesicFirma.class);
    }

    /**
     *
     * @param features
     * A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     * returns AgesicFirma
     */
    @WebEndpoint(name = "AgesicFirmaWSPort")
    public AgesicFirma getAgesicFirmaWSPort(WebServiceFeature... features) {
        // The features passed in apply only to this proxy, and any feature left out keeps its
        // default.
        return super.getPort(new QName("http://ws.firma.agesic.lormera.uy/", "AgesicFirmaWSPort"), AgesicFirma.class, features);
    }

}
