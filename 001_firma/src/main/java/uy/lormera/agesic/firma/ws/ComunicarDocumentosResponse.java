package uy.lormera.agesic.firma.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Clase Java para comunicarDocumentosResponse complex type.
 *
 * <p>El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
 *
 * <pre>
 * &lt;complexType name="comunicarDocumentosResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="respuesta" type="{http://ws.firma.agesic.lormera.uy/}resultadoValidacion" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "comunicarDocumentosResponse", propOrder = {
    "respuesta"
})
public class ComunicarDocumentosResponse {

    // Stays null until first accessed or unmarshalled; an empty response therefore yields an empty
    // list, never null.
    protected List<ResultadoValidacion> respuesta;

    /**
     * Gets the value of the respuesta property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the respuesta property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRespuesta().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResultadoValidacion }
     *
     *
     */
    public List<ResultadoValidacion> getRespuesta() {
        // Creating the list lazily lets callers add items without null checks, and the list
        // returned is the same instance that gets marshalled.
        if (respuesta == null) {
            respuesta = new ArrayList<>();
        }
        return this.respuesta;
    }

}
