package uy.lormera.agesic.firma.ws;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Puerto del servicio de firma: entrega los documentos de una transacción y recibe los
 * documentos firmados.
 */
@WebService(name = "AgesicFirma", targetNamespace = "http://ws.firma.agesic.lormera.uy/")
public interface AgesicFirma {

    /**
     * @param idTransaccion identificador de la transacción
     * @return los documentos a firmar, en orden
     */
    @WebMethod
    @WebResult(name = "respuesta", targetNamespace = "http://ws.firma.agesic.lormera.uy/")
    @RequestWrapper(localName = "obtenerDocumentos", targetNamespace = "http://ws.firma.agesic.lormera.uy/", className = "uy.lormera.agesic.firma.ws.ObtenerDocumentos")
    @ResponseWrapper(localName = "obtenerDocumentosResponse", targetNamespace = "http://ws.firma.agesic.lormera.uy/", className = "uy.lormera.agesic.firma.ws.ObtenerDocumentosResponse")
    public List<byte[]> obtenerDocumentos(
            @WebParam(name = "id_transaccion", targetNamespace = "http://ws.firma.agesic.lormera.uy/") String idTransaccion);

    /**
     * @param idTransaccion identificador de la transacción
     * @param documentos    los documentos firmados, en el orden en que se obtuvieron
     * @return los resultados de validación de los documentos rechazados; vacía si se aceptaron todos
     */
    @WebMethod
    @WebResult(name = "respuesta", targetNamespace = "http://ws.firma.agesic.lormera.uy/")
    @RequestWrapper(localName = "comunicarDocumentos", targetNamespace = "http://ws.firma.agesic.lormera.uy/", className = "uy.lormera.agesic.firma.ws.ComunicarDocumentos")
    @ResponseWrapper(localName = "comunicarDocumentosResponse", targetNamespace = "http://ws.firma.agesic.lormera.uy/", className = "uy.lormera.agesic.firma.ws.ComunicarDocumentosResponse")
    public List<ResultadoValidacion> comunicarDocumentos(
            @WebParam(name = "id_transaccion", targetNamespace = "http://ws.firma.agesic.lormera.uy/") String idTransaccion,
            @WebParam(name = "documentos", targetNamespace = "http://ws.firma.agesic.lormera.uy/") List<byte[]> documentos);

}
