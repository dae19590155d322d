package uy.lormera.agesic.firma.ws.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jws.WebService;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uy.lormera.agesic.firma.ws.AgesicFirma;
import uy.lormera.agesic.firma.ws.ResultadoValidacion;

/**
 * Stand-in del servicio de firma AgesicFirma, que no se puede tener aquí. Publica el puerto
 * AgesicFirma del proyecto en la dirección que nombra AgesicFirmaWS y sirve los documentos de
 * una carpeta: una subcarpeta por transacción, sus archivos en orden de nombre. Verifica de
 * verdad los documentos firmados que recibe y guarda los aceptados en
 * &lt;carpeta&gt;/&lt;transacción&gt;/firmados/.
 */
@WebService(endpointInterface = "uy.lormera.agesic.firma.ws.AgesicFirma", serviceName = "AgesicFirmaWS",
        portName = "AgesicFirmaWSPort", targetNamespace = "http://ws.firma.agesic.lormera.uy/")
public class AgesicFirmaStub implements AgesicFirma {

    public static final String DIRECCION = "http://localhost:8080/AgesicFirmaWS/AgesicFirma";

    private final Path carpeta;

    public AgesicFirmaStub(Path carpeta) {
        this.carpeta = carpeta;
    }

    /**
     * Publica el servicio en DIRECCION; detener el Endpoint lo cierra.
     */
    public static Endpoint publicar(Path carpeta) {
        return Endpoint.publish(DIRECCION, new AgesicFirmaStub(carpeta));
    }

    public static void main(String[] args) {
        publicar(Paths.get(args[0]));
        System.out.println("Servicio de firma en " + DIRECCION + " con los documentos de " + args[0]);
    }

    private List<Path> archivos(String idTransaccion) {
        try (Stream<Path> archivos = Files.list(this.carpeta.resolve(idTransaccion))) {
            return archivos.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public List<byte[]> obtenerDocumentos(String idTransaccion) {
        List<byte[]> documentos = new ArrayList<>();
        for (Path archivo : archivos(idTransaccion)) {
            try {
                documentos.add(Files.readAllBytes(archivo));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return documentos;
    }

    @Override
    public List<ResultadoValidacion> comunicarDocumentos(String idTransaccion, List<byte[]> documentos) {
        List<Path> servidos = archivos(idTransaccion);
        List<ResultadoValidacion> resultados = new ArrayList<>();
        for (int i = 0; i < Math.max(servidos.size(), documentos.size()); i++) {
            try {
                if (i >= documentos.size()) {
                    resultados.add(resultado("FALTANTE", i, "Falta el documento firmado"));
                } else if (i >= servidos.size()) {
                    resultados.add(resultado("SOBRANTE", i, "El documento no es de la transacción"));
                } else {
                    byte[] servido = Files.readAllBytes(servidos.get(i));
                    X509Certificate firmante = esPdf(servido) ? verificarPdf(servido, documentos.get(i)) : verificarXml(documentos.get(i));
                    firmante.checkValidity();
                    Path firmados = Files.createDirectories(this.carpeta.resolve(idTransaccion).resolve("firmados"));
                    Files.write(firmados.resolve(servidos.get(i).getFileName()), documentos.get(i));
                }
            } catch (Exception e) {
                resultados.add(resultado("INVALIDO", i, e.toString()));
            }
        }
        return resultados;
    }

    private static ResultadoValidacion resultado(String codigo, int indice, String mensaje) {
        ResultadoValidacion resultado = new ResultadoValidacion();
        resultado.setCode(codigo);
        resultado.setDocIndex(indice);
        resultado.setMessage(mensaje);
        return resultado;
    }

    private static boolean esPdf(byte[] documento) {
        return documento.length > 4 && new String(documento, 0, 5).equals("%PDF-");
    }

    /**
     * Verifica la última firma del PDF (su CMS sobre su rango de bytes) y que el PDF servido sea
     * el comienzo intacto del firmado.
     *
     * @return el certificado del firmante
     */
    private static X509Certificate verificarPdf(byte[] servido, byte[] firmado) throws Exception {
        if (firmado.length <= servido.length || !Arrays.equals(servido, Arrays.copyOf(firmado, servido.length))) {
            throw new IllegalArgumentException("El PDF firmado no empieza con el PDF servido");
        }
        try (PDDocument documento = Loader.loadPDF(firmado)) {
            PDSignature firma = documento.getLastSignatureDictionary();
            if (firma == null) {
                throw new IllegalArgumentException("El PDF no tiene firma");
            }
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(firma.getSignedContent(firmado)), firma.getContents(firmado));
            SignerInformation firmante = cms.getSignerInfos().getSigners().iterator().next();
            @SuppressWarnings("unchecked")
            X509CertificateHolder certificado = (X509CertificateHolder) cms.getCertificates().getMatches(firmante.getSID()).iterator().next();
            if (!firmante.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificado))) {
                throw new IllegalArgumentException("La firma del PDF no verifica");
            }
            return new JcaX509CertificateConverter().getCertificate(certificado);
        }
    }

    /**
     * Verifica la ds:Signature del XML con el certificado de su KeyInfo.
     *
     * @return ese certificado
     */
    private static X509Certificate verificarXml(byte[] firmado) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Document documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(firmado));
        NodeList firmas = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        NodeList certificados = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
        if (firmas.getLength() == 0 || certificados.getLength() == 0) {
            throw new IllegalArgumentException("El XML no tiene firma con certificado");
        }
        X509Certificate certificado = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificados.item(0).getTextContent())));
        DOMValidateContext contexto = new DOMValidateContext(certificado.getPublicKey(), firmas.item(0));
        // Las referencias por Id (las propiedades XAdES firmadas) necesitan sus atributos Id registrados.
        NodeList elementos = documento.getElementsByTagName("*");
        for (int i = 0; i < elementos.getLength(); i++) {
            if (((Element) elementos.item(i)).hasAttribute("Id")) {
                contexto.setIdAttributeNS((Element) elementos.item(i), null, "Id");
            }
        }
        if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto)) {
            throw new IllegalArgumentException("La firma del XML no verifica");
        }
        return certificado;
    }
}
