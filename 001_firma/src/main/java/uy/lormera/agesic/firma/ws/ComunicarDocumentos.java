package uy.lormera.agesic.firma.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Clase Java para comunicarDocumentos complex type.
 *
 * <p>El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
 *
 * <pre>
 * &lt;complexType name="comunicarDocumentos">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id_transaccion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="documentos" type="{http://www.w3.org/2001/XMLSchema}base64Binary" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "comunicarDocumentos", propOrder = {
    "idTransaccion",
    "documentos"
})
public class ComunicarDocumentos {

    // minOccurs is 0 in the schema, so this can be null after unmarshalling.
    @XmlElement(name = "id_transaccion")
    protected String idTransaccion;
    // With no XmlElement, the element name is the field name, documentos. Each array travels as
    // base64Binary.
    protected List<byte[]> documentos;

    /**
     * Obtiene el valor de la propiedad idTransaccion.
     */
    public String getIdTransaccion() {
        return idTransaccion;
    }

    /**
     * Define el valor de la propiedad idTransaccion.
     */
    public void setIdTransaccion(String value) {
        this.idTransaccion = value;
    }

    /**
     * Gets the value of the documentos property: a reference to the live list, created when
     * first asked for.
     */
    public List<byte[]> getDocumentos() {
        // There is no setter, so callers fill the request by adding to this list. The method never
        // returns null.
        if (documentos == null) {
            documentos = new ArrayList<>();
        }
        return this.documentos;
    }

}
