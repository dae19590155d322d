package uy.lormera.agesic.firma.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Clase Java para resultadoValidacion complex type.
 *
 * <p>El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
 *
 * <pre>
 * &lt;complexType name="resultadoValidacion">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="docIndex" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resultadoValidacion", propOrder = {
    "code",
    "docIndex",
    "message"
})
public class ResultadoValidacion {

    // An empty namespace makes these child elements unqualified, overriding the package-wide
    // qualified default.
    @XmlElement(namespace = "")
    protected String code;
    @XmlElement(namespace = "")
    protected Integer docIndex;
    @XmlElement(namespace = "")
    protected String message;

    /**
     * Obtiene el valor de la propiedad code.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCode() {
        return code;
    }

    /**
     * Define el valor de la propiedad code.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Obtiene el valor de la propiedad docIndex.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getDocIndex() {
        return docIndex;
    }

    /**
     * Define el valor de la propiedad docIndex.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setDocIndex(Integer value) {
        this.docIndex = value;
    }

    /**
     * Obtiene el valor de la propiedad message.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMessage() {
        return message;
    }

    /**
     * Define el valor de la propiedad message.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMessage(String value) {
        this.message = value;
    }

}
