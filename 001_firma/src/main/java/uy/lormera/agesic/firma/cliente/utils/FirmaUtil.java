package uy.lormera.agesic.firma.cliente.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.w3c.dom.Document;

import uy.lormera.agesic.firma.cliente.exception.SignException;
import xades4j.production.Enveloped;
import xades4j.production.SignatureAlgorithms;
import xades4j.production.XadesBesSigningProfile;
import xades4j.providers.impl.DirectKeyingDataProvider;

/**
 * Firma de documentos PAdES (PDF) y XAdES-BES (XML). La firma se hace a través de JCA, de modo
 * que una clave guardada en un token la firma el proveedor del token.
 */
public class FirmaUtil {

    /** URIs de XML DSig de los algoritmos de firma y de resumen, por su nombre en Java. */
    private static final Map<String, String> URIS = Map.of(
            "SHA1withRSA", SignatureMethod.RSA_SHA1,
            "SHA256withRSA", SignatureMethod.RSA_SHA256,
            "SHA384withRSA", SignatureMethod.RSA_SHA384,
            "SHA512withRSA", SignatureMethod.RSA_SHA512,
            "SHA-1", DigestMethod.SHA1,
            "SHA-256", DigestMethod.SHA256,
            "SHA-384", DigestMethod.SHA384,
            "SHA-512", DigestMethod.SHA512);

    /**
     * Firma el documento según el tipo de firma.
     *
     * @param tipoFirma       PADES o XADES
     * @param documento       el PDF o el XML
     * @param algoritmoFirma  por ejemplo SHA256withRSA
     * @param algoritmoDigest por ejemplo SHA-256 (sólo XAdES)
     * @return el documento firmado
     */
    public static byte[] firmar(String tipoFirma, byte[] documento, PrivateKey clave, X509Certificate certificado,
            String algoritmoFirma, String algoritmoDigest) throws SignException {
        try {
            // The type matches ignoring case. Null or any other value ends in SignException
            // wrapping IllegalArgumentException.
            if ("PADES".equalsIgnoreCase(tipoFirma)) {
                return firmarPades(documento, clave, certificado, algoritmoFirma);
            }
            if ("XADES".equalsIgnoreCase(tipoFirma)) {
                return firmarXades(documento, clave, certificado, algoritmoFirma, algoritmoDigest);
            }
            throw new IllegalArgumentException("Tipo de firma desconocido: " + tipoFirma);
        } catch (Exception e) {
            // Every failure, from parsing the document to signing with the key's provider, reaches
            // the caller as SignException.
            throw new SignException(e);
        }
    }

    /**
     * Agrega al PDF una firma CMS separada (subfiltro ETSI.CAdES.detached), guardada de forma
     * incremental: el PDF original queda intacto al principio del firmado.
     */
    private static byte[] firmarPades(byte[] pdf, PrivateKey clave, X509Certificate certificado, String algoritmoFirma) throws Exception {
        // The document is closed only after the incremental save below has used it.
        try (PDDocument documento = Loader.loadPDF(pdf)) {
            PDSignature firma = new PDSignature();
            firma.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            firma.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
            // The sign date is this machine's clock at signing time.
            firma.setSignDate(Calendar.getInstance());
            // PDFBox calls this with the byte ranges to sign, which leave out the signature
            // contents. The returned CMS fills that gap.
            documento.addSignature(firma, contenido -> {
                try {
                    CMSSignedDataGenerator generador = new CMSSignedDataGenerator();
                    generador.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                            .build(new JcaContentSignerBuilder(algoritmoFirma).build(clave), certificado));
                    generador.addCertificates(new JcaCertStore(Collections.singletonList(certificado)));
                    // false: detached, so the signed bytes are not embedded in the CMS, as
                    // ETSI.CAdES.detached requires.
                    return generador.generate(new CMSProcessableByteArray(contenido.readAllBytes()), false).getEncoded();
                } catch (Exception e) {
                    // The interface only allows IOException, so any other failure is wrapped in
                    // one.
                    throw new IOException(e);
                }
            });
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            // An incremental save appends after the original bytes, so signatures already in the
            // PDF stay valid.
            documento.saveIncremental(salida);
            return salida.toByteArray();
        }
    }

    /**
     * Firma XAdES-BES envuelta: la firma se agrega al elemento raíz y firma el documento entero.
     */
    private static byte[] firmarXades(byte[] xml, PrivateKey clave, X509Certificate certificado, String algoritmoFirma,
            String algoritmoDigest) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so the signature elements and their namespaces are handled
        // correctly.
        fabrica.setNamespaceAware(true);
        Document documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        // Names must match the URIS keys exactly, for example SHA256withRSA and SHA-256. The same
        // digest is used for data references and for signed properties.
        SignatureAlgorithms algoritmos = new SignatureAlgorithms()
                .withSignatureAlgorithm(clave.getAlgorithm(), URIS.get(algoritmoFirma))
                .withDigestAlgorithmForDataObjectReferences(URIS.get(algoritmoDigest))
                .withDigestAlgorithmForReferenceProperties(URIS.get(algoritmoDigest));
        new Enveloped(new XadesBesSigningProfile(new DirectKeyingDataProvider(certificado, clave))
                .withSignatureAlgorithms(algoritmos).newSigner()).sign(documento.getDocumentElement());
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // The signature is already computed. Reformatting the output, for example by indenting,
        // would change signed content and break it.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
        return salida.toByteArray();
    }
}
