/*
 * Drives step 1 of the signing dialog, which SignApplet builds from start parameters, against the
 * SoftHSM token that Pruebas creates. Each test reads private components by reflection, clicks
 * controls on the Swing event thread, and then checks the description, the status icons, the
 * message label and which panel the dialog shows. GEMALTO_LIN and ACSCRYPTOMATE_LIN point device
 * groups at the SoftHSM library. STORE names the medium selected at start, and an empty value
 * leaves none selected.
 */
package uy.lormera.agesic.firma.cliente.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.DRIVER;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.campo;
import static uy.lormera.agesic.firma.cliente.applet.Pruebas.enEdt;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;

/**
 * Paso 1, abierto por el programa, con la cédula en un token SoftHSM.
 */
class SignPanelPaso1Test {

    private final MessagesUtil msg = new MessagesUtil(null);

    private JDialog dialog;

    /**
     * Creates the token once per JVM, before any test loads the driver.
     */
    @BeforeAll
    static void token() throws Exception {
        Pruebas.preparar();
    }

    /**
     * Disposes the dialog on the event thread after each test, so that windows from one test do
     * not stay open during the next.
     */
    @AfterEach
    void cerrar() throws Exception {
        enEdt(() -> this.dialog.dispose());
    }

    /**
     * Builds the dialog on the event thread and casts its first content component to step 1; the
     * cast fails if a different panel is shown first.
     */
    private SignPanelPaso1 iniciar(String... parametros) throws Exception {
        enEdt(() -> this.dialog = new SignApplet(Pruebas.opciones(parametros)).iniciar());
        return (SignPanelPaso1) this.dialog.getContentPane().getComponent(0);
    }

    private static String descripcion(SignPanelPaso1 paso1) throws Exception {
        JTextPane texto = campo(paso1, "txtDescripcionDispositivo");
        return texto.getDocument().getText(0, texto.getDocument().getLength());
    }

    /**
     * Compares a single pixel, at (8,8), of the expected status image with the same pixel of the
     * label's icon to tell which status image is shown.
     */
    private int color(String imagen) {
        return ((BufferedImage) this.msg.getAWTImageValue(imagen)).getRGB(8, 8);
    }

    private static int color(SignPanelPaso1 paso1, String icono) throws Exception {
        JLabel etiqueta = campo(paso1, icono);
        return ((BufferedImage) ((ImageIcon) etiqueta.getIcon()).getImage()).getRGB(8, 8);
    }

    @Test
    void muestraElGrupoConectadoYElGrupoSinDriver() throws Exception {
        // Only the Gemalto key has a driver, so the test expects the cédula group to show as
        // connected and the Abitab token group as not available.
        SignPanelPaso1 paso1 = iniciar("GEMALTO_LIN=" + DRIVER, "STORE=CEDULA");
        JCheckBox otraUbicacion = campo(paso1, "chkOtraUbicacion");

        assertTrue(descripcion(paso1).contains(this.msg.getValue("X_DEVICE_CEDULA_CONNECTED")));
        assertEquals(color("DEV-CONNECTED"), color(paso1, "lblCedulaIcono"));
        assertEquals(color("DEV-NOT-AVAILABLE"), color(paso1, "lblTokenAbitabIcono"));
        assertFalse(otraUbicacion.isVisible());

        // Selecting the group that has no driver switches the description to the install text and
        // reveals the other-location checkbox.
        enEdt(() -> ((JRadioButton) campo(paso1, "radTokenAbitab")).doClick());
        assertTrue(descripcion(paso1).contains(this.msg.getValue("X_DEVICE_TOKEN_ABITAB_INSTALL")));
        assertTrue(otraUbicacion.isVisible());
    }

    @Test
    void continuarConUnTokenPasaAlPaso2() throws Exception {
        SignPanelPaso1 paso1 = iniciar("GEMALTO_LIN=" + DRIVER, "STORE=CEDULA");
        enEdt(() -> ((JButton) campo(paso1, "btnContinuar")).doClick());
        assertTrue(this.dialog.getContentPane().getComponent(0) instanceof SignPanelPaso2);
    }

    @Test
    void continuarConTokensEnDosGruposPideDesconectarUno() throws Exception {
        // Both keys point at the same SoftHSM library, so two groups report a connected token.
        // Continuing then stays on step 1 and shows the disconnect request.
        SignPanelPaso1 paso1 = iniciar("GEMALTO_LIN=" + DRIVER, "ACSCRYPTOMATE_LIN=" + DRIVER, "STORE=CEDULA");
        enEdt(() -> ((JButton) campo(paso1, "btnContinuar")).doClick());
        JLabel mensajes = campo(paso1, "lblMensajes");
        assertTrue(mensajes.isVisible());
        assertEquals("<html>" + this.msg.getValue("X_DEVICE_TOKEN_DISCONNECT"), mensajes.getText());
        // This is an identity check: the dialog still holds the same panel instance, not a new
        // one.
        assertTrue(this.dialog.getContentPane().getComponent(0) == paso1);
    }

    @Test
    void continuarSinElegirMedioPideElegirlo() throws Exception {
        // With an empty STORE no medium is selected, so Continue only shows the prompt to choose
        // one.
        SignPanelPaso1 paso1 = iniciar("STORE=");
        enEdt(() -> ((JButton) campo(paso1, "btnContinuar")).doClick());
        JLabel mensajes = campo(paso1, "lblMensajes");
        assertEquals("<html>" + this.msg.getValue("X_MSG_SELECT_SIGNATURE_METHOD"), mensajes.getText());
        assertTrue(this.dialog.getContentPane().getComponent(0) == paso1);
    }
}
