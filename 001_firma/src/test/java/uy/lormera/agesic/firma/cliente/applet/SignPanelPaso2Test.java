/*
 * Exercises step 2, where the user enters a PIN for the cédula. The panel is built directly around
 * a SignApplet and a bare JDialog, without going through step 1. Pressing Sign loads the token
 * through the configured driver and lists its certificates. No signing service is reachable, so
 * signing then ends in the error dialog with the general invocation message. The tests cover a
 * wrong PIN, a missing driver, and a driver path typed in by the user when the other-location flag
 * is true.
 */
package uy.lormera.agesic.firma.cliente.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.CN;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.DRIVER;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.PIN;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.campo;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.enEdt;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.store.SofisCertificate;

/**
 * Paso 2: los certificados del token SoftHSM, listados con su botón. Sin el servicio de firma,
 * la firma que sigue a la lista termina en el diálogo de error.
 */
class SignPanelPaso2Test {

    private final MessagesUtil msg = new MessagesUtil(null);

    @BeforeAll
    static void token() throws Exception {
        Pruebas.preparar();
    }

    /**
     * The boolean becomes the panel's third constructor argument; only the other-location test
     * passes true.
     */
    private static SignPanelPaso2 paso2(boolean otraUbicacion, String... parametros) {
        SignPanelPaso2 paso2 = new SignPanelPaso2(new SignApplet(Pruebas.opciones(parametros)), "CEDULA", otraUbicacion);
        JDialog dialog = new JDialog();
        dialog.add(paso2);
        paso2.setDialog(dialog);
        return paso2;
    }

    private static void pulsar(SignPanelPaso2 paso2, String pin) throws Exception {
        ((JPasswordField) campo(paso2, "txtPin")).setText(pin);
        ((JButton) campo(paso2, "btnFirmar")).doClick();
    }

    /**
     * Pulsa Firmar con el PIN correcto: lista el certificado del token y la firma falla sin el
     * servicio.
     */
    private void listaElCertificadoYFallaSinServicio(SignPanelPaso2 paso2) throws Exception {
        // The click goes through invokeAndWait on the helper's own thread, so that thread waits
        // for the click while the test thread finds and closes the dialog. Checked exceptions are
        // rethrown unchecked because Runnable cannot throw them.
        String error = Pruebas.mensajeMostrado(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        pulsar(paso2, PIN);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The assertion uses contains rather than equals, because the dialog text also carries the
        // failure's own message after the general text.
        assertTrue(error.contains(this.msg.getValue("MSG_WS_INVOCATION_GENERAL")));
        JComboBox<SofisCertificate> certificados = campo(paso2, "cmbCertificados");
        // Exactly one certificate is expected, the token's one with CN Juan Perez; the PKCS#12
        // files are not part of the token.
        assertEquals(1, certificados.getItemCount());
        assertEquals(CN, certificados.getItemAt(0).getNombre());
    }

    /**
     * Returns null when the message label is hidden, so tests can assert that no message is shown.
     */
    private static String mensaje(SignPanelPaso2 paso2) throws Exception {
        JLabel mensajes = campo(paso2, "lblMensajes");
        return mensajes.isVisible() ? mensajes.getText() : null;
    }

    @Test
    void rechazaUnPinIncorrectoYConElCorrectoListaElCertificadoDelToken() throws Exception {
        SignPanelPaso2 paso2 = paso2(false, "GEMALTO_LIN=" + DRIVER);

        // Después de entrar con el PIN correcto, el token no pide el PIN hasta cerrar la sesión.
        Pruebas.cerrarSesiones();
        // 999999 is not the token PIN, so the panel shows the invalid-password text and stays open
        // for the next attempt.
        enEdt(() -> pulsar(paso2, "999999"));
        assertEquals("<html>" + this.msg.getValue("MSG_CONTRASENIA_INVALIDA"), mensaje(paso2));

        listaElCertificadoYFallaSinServicio(paso2);
        // A successful login hides the earlier invalid-PIN message.
        assertEquals(null, mensaje(paso2));
    }

    @Test
    void sinDriverMuestraElErrorDelDriver() throws Exception {
        // No driver parameter is given, so the device has no candidate driver and the panel shows
        // the driver error instead of asking the token.
        SignPanelPaso2 paso2 = paso2(false);
        enEdt(() -> pulsar(paso2, PIN));
        assertEquals("<html>No se han encontrado modelos instalados de eToken", mensaje(paso2));
    }

    @Test
    void conElDriverEnOtraUbicacionLoPideYListaElCertificado() throws Exception {
        SignPanelPaso2 paso2 = paso2(true);
        try {
            // Before anything is typed, the driver label names libgclib.so; the test then enters
            // the SoftHSM path in the text field.
            assertTrue(((JLabel) campo(paso2, "lblDriver")).getText().contains("libgclib.so"));
            ((JTextField) campo(paso2, "txtDriver")).setText(DRIVER);
            listaElCertificadoYFallaSinServicio(paso2);
        } finally {
            // Files in the temporary folder whose names start with eToken are deleted even when an
            // assertion fails, so configuration written here does not carry over to later runs.
            for (File cfg : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("eToken"))) {
                cfg.delete();
            }
        }
    }
}
