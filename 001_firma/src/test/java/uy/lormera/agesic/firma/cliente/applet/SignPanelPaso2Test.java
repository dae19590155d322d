package uy.lormera.agesic.firma.cliente.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.CN;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.DRIVER;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.PIN;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.campo;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.enEdt;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.store.SofisCertificate;

/**
 * Paso 2: los certificados del token SoftHSM o de un PKCS#12, listados con su botón.
 */
class SignPanelPaso2Test {

    private final MessagesUtil msg = new MessagesUtil(null);

    private static Path carpeta;

    @BeforeAll
    static void token() throws Exception {
        carpeta = Pruebas.preparar();
    }

    private static SignPanelPaso2 pulsar(SignPanelPaso2 paso2, String pin) throws Exception {
        enEdt(() -> {
            ((JPasswordField) campo(paso2, "txtPin")).setText(pin);
            ((JButton) campo(paso2, "btnFirmar")).doClick();
        });
        return paso2;
    }

    private static JComboBox<SofisCertificate> certificados(SignPanelPaso2 paso2) throws Exception {
        return campo(paso2, "cmbCertificados");
    }

    private static String mensaje(SignPanelPaso2 paso2) throws Exception {
        JLabel mensajes = campo(paso2, "lblMensajes");
        return mensajes.isVisible() ? mensajes.getText() : null;
    }

    @Test
    void rechazaUnPinIncorrectoYConElCorrectoListaElCertificadoDelToken() throws Exception {
        SignPanelPaso2 paso2 = new SignPanelPaso2(new SignApplet(Pruebas.opciones("GEMALTO_LIN=" + DRIVER)), "CEDULA", false);

        // Después de entrar con el PIN correcto, el token no pide el PIN hasta cerrar la sesión.
        Pruebas.cerrarSesiones();
        pulsar(paso2, "999999");
        assertEquals(0, certificados(paso2).getItemCount());
        assertEquals("<html>" + this.msg.getValue("MSG_CONTRASENIA_INVALIDA"), mensaje(paso2));

        pulsar(paso2, PIN);
        assertEquals(1, certificados(paso2).getItemCount());
        assertEquals(CN, certificados(paso2).getItemAt(0).getNombre());
        assertEquals(null, mensaje(paso2));
    }

    @Test
    void sinDriverMuestraElErrorDelDriver() throws Exception {
        SignPanelPaso2 paso2 = pulsar(new SignPanelPaso2(new SignApplet(Pruebas.opciones()), "CEDULA", false), PIN);
        assertEquals("<html>No se han encontrado modelos instalados de eToken", mensaje(paso2));
    }

    @Test
    void conElDriverEnOtraUbicacionLoPideYListaElCertificado() throws Exception {
        SignPanelPaso2 paso2 = new SignPanelPaso2(new SignApplet(Pruebas.opciones()), "CEDULA", true);
        try {
            assertTrue(((JLabel) campo(paso2, "lblDriver")).getText().contains("libgclib.so"));
            ((JTextField) campo(paso2, "txtDriver")).setText(DRIVER);
            pulsar(paso2, PIN);
            assertEquals(CN, certificados(paso2).getItemAt(0).getNombre());
        } finally {
            for (File cfg : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("eToken"))) {
                cfg.delete();
            }
        }
    }

    @Test
    void listaElCertificadoDeUnArchivoPkcs12() throws Exception {
        SignPanelPaso2 paso2 = new SignPanelPaso2(new SignApplet(Pruebas.opciones()), "ARCHIVO", false);
        ((JTextField) campo(paso2, "txtArchivo")).setText(carpeta.resolve("firma.p12").toString());
        pulsar(paso2, PIN);
        assertEquals(CN, certificados(paso2).getItemAt(0).getNombre());
    }
}
