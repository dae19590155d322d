package uy.lormera.agesic.firma.cliente.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.DRIVER;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.PIN;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.campo;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.enEdt;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.ws.stub.AgesicFirmaStub;

/**
 * La firma de una transacción de punta a punta: el programa desde el paso 1, la clave del token
 * SoftHSM o de un PKCS#12, y el servicio de firma de stubs/firma-ws en localhost:8080.
 */
class FirmaTest {

    private final MessagesUtil msg = new MessagesUtil(null);

    private static Path softhsm;

    @TempDir
    Path documentos;

    private Endpoint servicio;

    private JDialog dialog;

    @BeforeAll
    static void token() throws Exception {
        softhsm = Pruebas.preparar();
    }

    @AfterEach
    void cerrar() throws Exception {
        if (this.servicio != null) {
            this.servicio.stop();
        }
        enEdt(() -> this.dialog.dispose());
    }

    /**
     * Pone los documentos en la transacción T1 y publica el servicio.
     */
    private void servir(String... nombres) throws Exception {
        Path transaccion = Files.createDirectories(this.documentos.resolve("T1"));
        for (String nombre : nombres) {
            if (nombre.endsWith(".pdf")) {
                try (PDDocument pdf = new PDDocument()) {
                    pdf.addPage(new PDPage());
                    pdf.save(transaccion.resolve(nombre).toFile());
                }
            } else {
                Files.writeString(transaccion.resolve(nombre), "<factura><total>100</total></factura>");
            }
        }
        this.servicio = AgesicFirmaStub.publicar(this.documentos);
    }

    /**
     * Inicia el programa para la transacción T1, continúa al paso 2 y prepara el PIN (o el
     * archivo y su contraseña).
     *
     * @return el botón Firmar del paso 2
     */
    private JButton paso2(String archivo, String... parametros) throws Exception {
        String[] todos = new String[parametros.length + 1];
        todos[0] = "ID_TRANSACCION=T1";
        System.arraycopy(parametros, 0, todos, 1, parametros.length);
        enEdt(() -> {
            this.dialog = new SignApplet(Pruebas.opciones(todos)).iniciar();
            ((JButton) campo(this.dialog.getContentPane().getComponent(0), "btnContinuar")).doClick();
        });
        SignPanelPaso2 paso2 = (SignPanelPaso2) this.dialog.getContentPane().getComponent(0);
        ((JPasswordField) campo(paso2, "txtPin")).setText(PIN);
        if (archivo != null) {
            ((JTextField) campo(paso2, "txtArchivo")).setText(softhsm.resolve(archivo).toString());
        }
        return campo(paso2, "btnFirmar");
    }

    /**
     * Pulsa el botón, que muestra un diálogo de mensaje, y retorna el mensaje.
     */
    private static String mensajeAlPulsar(JButton boton) throws Exception {
        return Pruebas.mensajeMostrado(() -> {
            try {
                SwingUtilities.invokeAndWait(boton::doClick);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void firmaConElTokenYMuestraElPaso3(String tipoFirma, String... nombres) throws Exception {
        servir(nombres);
        JButton firmar = paso2(null, "STORE=CEDULA", "GEMALTO_LIN=" + DRIVER, "TIPO_FIRMA=" + tipoFirma);
        enEdt(firmar::doClick);
        assertTrue(this.dialog.getContentPane().getComponent(0) instanceof SignPanelPaso3);
        File[] firmados = this.documentos.resolve("T1").resolve("firmados").toFile().listFiles();
        assertEquals(nombres.length, firmados.length);
    }

    @Test
    void firmaLosPdfDeLaTransaccionConElTokenYMuestraElPaso3() throws Exception {
        firmaConElTokenYMuestraElPaso3("PADES", "a.pdf", "b.pdf");
    }

    @Test
    void firmaUnXmlConXadesConElTokenYMuestraElPaso3() throws Exception {
        firmaConElTokenYMuestraElPaso3("XADES", "factura.xml");
    }

    @Test
    void unDocumentoRechazadoPorElServicioSeAdvierteYQuedaElPaso2() throws Exception {
        servir("a.pdf");
        JButton firmar = paso2("vencido.p12", "STORE=ARCHIVO", "TIPO_FIRMA=PADES");
        String advertencia = mensajeAlPulsar(firmar);
        assertTrue(advertencia.contains(this.msg.getValue("X_MSG_DOCUMENTS_REJECTED")));
        assertTrue(advertencia.contains("<li>" + this.msg.getValue("X_MSG_DOCUMENTO") + " 1: "));
        assertTrue(this.dialog.getContentPane().getComponent(0) instanceof SignPanelPaso2);
    }

    @Test
    void sinElServicioElErrorDeInvocacionLlegaAlDialogo() throws Exception {
        JButton firmar = paso2("firma.p12", "STORE=ARCHIVO", "TIPO_FIRMA=PADES");
        String error = mensajeAlPulsar(firmar);
        assertTrue(error.contains(this.msg.getValue("MSG_WS_INVOCATION_GENERAL") + ": "));
        assertTrue(this.dialog.getContentPane().getComponent(0) instanceof SignPanelPaso2);
    }
}
