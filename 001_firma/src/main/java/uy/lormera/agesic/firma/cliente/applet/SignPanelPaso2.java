/*
 * Builds the second signing step as a Swing panel that unlocks the signing medium, lists its
 * certificates and signs the transaction's documents through the SignApplet viewer. The form is
 * built once in the constructor: initComponents creates and lays out the widgets, then
 * initCustomComponents sets their texts and colours and hides the rows that the chosen medium does
 * not use. The first press of Firmar loads the certificates into the combo box; it signs at once
 * only if exactly one certificate is found. Otherwise a later press signs with the selected
 * certificate. Signing fetches the documents, signs each one and sends them back, then either
 * lists the rejected ones or swaps this panel for step 3. setDialog must be called before any
 * button is pressed, because cancelling, error dialogs and the swap to step 3 all use the dialog.
 */
package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import uy.lormera.agesic.firma.cliente.config.AppletParams;
import uy.lormera.agesic.firma.cliente.config.Constantes;
import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.exception.DriverException;
import uy.lormera.agesic.firma.cliente.exception.SignException;
import uy.lormera.agesic.firma.cliente.exception.StoreException;
import uy.lormera.agesic.firma.cliente.exception.StoreInvalidPasswordException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationTimeOutException;
import uy.lormera.agesic.firma.cliente.store.SofisCertificate;
import uy.lormera.agesic.firma.cliente.store.StoreManagment;
import uy.lormera.agesic.firma.cliente.store.pkcs11.PKCS11CertStoreImpl;
import uy.lormera.agesic.firma.cliente.store.pkcs11.PKCS11CertStoreImpl.PKCS11CertStoreType;
import uy.lormera.agesic.firma.cliente.store.pkcs11.PKCS11Util;
import uy.lormera.agesic.firma.cliente.utils.FirmaUtil;
import uy.lormera.agesic.firma.cliente.utils.SofisFile;
import uy.lormera.agesic.firma.ws.ResultadoValidacion;

/**
 * Paso 2 de la firma: se desbloquea el medio criptográfico, se elige el certificado y se
 * firman los documentos de la transacción.
 *
 */
public class SignPanelPaso2 extends javax.swing.JPanel implements ISignPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Gives access to configuration, messages, the user agent and the calls to the signing
     * service, all shared with the other steps.
     */
    private final SignApplet viewer;

    /** Medio de firma elegido en el paso 1: CEDULA, TOKEN_ABITAB, TOKEN_CORREO o ARCHIVO. */
    private final String metodoFirma;

    /** El driver del dispositivo está instalado en otra ubicación, que se pide aquí. */
    private final boolean otraUbicacion;

    /**
     * Stays null until setDialog is called, and the constructor runs before that, so
     * mostrarMensajeError checks it for null.
     */
    private Dialog dialog = null;

    private final MessagesUtil msgUtil;

    /**
     * Constructor
     *
     * @param viewer
     * @param metodoFirma   medio de firma elegido en el paso 1
     * @param otraUbicacion si el driver está en otra ubicación
     */
    public SignPanelPaso2(SignApplet viewer, String metodoFirma, boolean otraUbicacion) {
        this.viewer = viewer;
        this.metodoFirma = metodoFirma;
        this.otraUbicacion = otraUbicacion;
        this.msgUtil = this.viewer.msgUtil;
        // initComponents must run first, because initCustomComponents uses the widgets it creates
        // and would fail on null fields.
        initComponents();
        initCustomComponents();
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private boolean isArchivo() {
        return "ARCHIVO".equals(this.metodoFirma);
    }

    /**
     * El modelo de Constantes del medio de firma, del que se toma el nombre de su driver.
     */
    private String modelo() {
        // Any other medium, CEDULA included, falls through to the Gemalto model; this method is
        // only called for non-file media.
        if ("TOKEN_ABITAB".equals(this.metodoFirma)) {
            return Constantes.MODELO_ACSCryptoMate;
        }
        if ("TOKEN_CORREO".equals(this.metodoFirma)) {
            return Constantes.MODELO_EPASS2003;
        }
        return Constantes.MODELO_GEMALTO;
    }

    private void initCustomComponents() {
        this.lblLogoAgesic.setText(this.msgUtil.getValue("X_MSG_STEP2_TITLE"));
        Font font = this.lblLogoAgesic.getFont();
        // Keeps the label's current style and only changes the size to 20 points.
        this.lblLogoAgesic.setFont(font.deriveFont(font.getStyle(), 20f));
        this.lblLogoAgesic.setBackground(SignApplet.COLOR_AGESIC_GRIS);
        this.lblLogoAgesic.setOpaque(true);
        this.lblLogoAgesic.setBorder(new CompoundBorder(this.lblLogoAgesic.getBorder(), new EmptyBorder(10, 10, 10, 10)));

        this.setBackground(SignApplet.COLOR_AGESIC_1);
        this.setForeground(SignApplet.COLOR_AGESIC_2);

        // The "<html>" prefix makes the JLabel render its text as HTML.
        this.lblDescripcionPaso.setText("<html>" + this.msgUtil.getValue(isArchivo() ? "X_MSG_STEP2_DESC_ARCHIVO" : "X_MSG_STEP2_DESC"));

        // El archivo sólo se pide para ARCHIVO, y el driver sólo si está en otra ubicación.
        this.lblArchivo.setText(this.msgUtil.getValue("X_MSG_ARCHIVO"));
        this.lblArchivo.setVisible(isArchivo());
        this.txtArchivo.setVisible(isArchivo());
        this.btnArchivo.setVisible(isArchivo());

        // Asking for a driver makes no sense for a PKCS#12 file, so ARCHIVO never shows the driver
        // row, even with otraUbicacion set.
        boolean pedirDriver = this.otraUbicacion && !isArchivo();
        if (pedirDriver) {
            // The driver name for this medium's model is added to the label so the user knows
            // which library to pick with the file chooser.
            String nombreDriver = new PKCS11Util(this.viewer.cfgUtil, this.msgUtil).loadETokenLib(modelo(), this.viewer.getUserAgent());
            this.lblDriver.setText(this.msgUtil.getValue("X_MSG_DRIVER") + " (" + nombreDriver + ")");
        }
        this.lblDriver.setVisible(pedirDriver);
        this.txtDriver.setVisible(pedirDriver);
        this.btnDriver.setVisible(pedirDriver);

        this.lblPin.setText(this.msgUtil.getValue(isArchivo() ? "X_MSG_CONTRASENIA" : "X_MSG_PIN"));
        this.lblCertificados.setText(this.msgUtil.getValue("X_MSG_CERTIFICADO"));

        for (JButton boton : new JButton[] { this.btnArchivo, this.btnDriver, this.btnCancelar }) {
            boton.setBackground(SignApplet.COLOR_AGESIC_1);
            boton.setForeground(SignApplet.COLOR_AGESIC_2);
        }
        this.btnArchivo.setText(this.msgUtil.getValue("X_MSG_EXAMINAR"));
        this.btnDriver.setText(this.msgUtil.getValue("X_MSG_EXAMINAR"));
        this.btnCancelar.setText(this.msgUtil.getValue("X_MSG_CANCELAR"));
        this.btnFirmar.setText(this.msgUtil.getValue("X_MSG_FIRMAR"));
        this.btnFirmar.setBackground(SignApplet.COLOR_AGESIC_2);
        this.btnFirmar.setForeground(SignApplet.COLOR_AGESIC_1);

        this.lblMensajes.setOpaque(true);
        this.lblMensajes.setBackground(SignApplet.COLOR_AGESIC_ROSADO);
        this.lblMensajes.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_ROSADO, 2, 16, 0));
        // A blank message hides the label. dialog is still null here, so nothing is packed yet.
        mostrarMensajeError("");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        this.lblLogoAgesic = new JLabel();
        this.lblDescripcionPaso = new JLabel();
        this.lblArchivo = new JLabel();
        this.txtArchivo = new JTextField();
        this.btnArchivo = new JButton();
        this.lblDriver = new JLabel();
        this.txtDriver = new JTextField();
        this.btnDriver = new JButton();
        this.lblPin = new JLabel();
        this.txtPin = new JPasswordField();
        this.lblCertificados = new JLabel();
        this.cmbCertificados = new JComboBox<>();
        this.lblMensajes = new JLabel();
        this.btnFirmar = new JButton();
        this.btnCancelar = new JButton();

        // Fixes the smallest size of the panel at 592 by 313 pixels.
        this.setMinimumSize(new java.awt.Dimension(592, 313));

        this.btnArchivo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Both browse buttons share elegirArchivo and differ only in the text field they
                // fill.
                elegirArchivo(txtArchivo);
            }
        });
        this.btnDriver.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                elegirArchivo(txtDriver);
            }
        });
        this.btnFirmar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnFirmarActionPerformed(evt);
            }
        });
        // This handler uses dialog directly, so it needs setDialog to have run before Cancel is
        // pressed.
        this.btnCancelar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Disposing the dialog ends the signing flow.
                dialog.dispose();
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // This makes hidden rows take no space. The file and driver rows collapse when they are
        // not used, and the dialog shrinks to fit.
        layout.setHonorsVisibility(true);
        // Horizontally there is one column of labels and one column of fields, where each field
        // can grow from 250 pixels. The two buttons sit right-aligned at a fixed 150 pixels each.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(this.lblLogoAgesic, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createSequentialGroup().addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(this.lblDescripcionPaso, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(this.lblArchivo).add(this.lblDriver).add(this.lblPin).add(this.lblCertificados))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(layout.createSequentialGroup()
                                                        .add(this.txtArchivo, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.RELATED).add(this.btnArchivo))
                                                .add(layout.createSequentialGroup()
                                                        .add(this.txtDriver, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.RELATED).add(this.btnDriver))
                                                .add(this.txtPin, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                                .add(this.cmbCertificados, 0, 250, Short.MAX_VALUE)))
                                .add(this.lblMensajes, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(this.btnFirmar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                        .add(this.btnCancelar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        // Vertically the rows stack with an 18 pixel gap under the description. A gap of at least
        // 24 pixels that can stretch pushes the buttons to the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(this.lblLogoAgesic, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.lblDescripcionPaso)
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.lblArchivo).add(this.txtArchivo).add(this.btnArchivo))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.lblDriver).add(this.txtDriver).add(this.btnDriver))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.lblPin).add(this.txtPin))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.lblCertificados).add(this.cmbCertificados))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.lblMensajes)
                        .addPreferredGap(LayoutStyle.RELATED, 24, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.btnFirmar).add(this.btnCancelar))
                        .add(32, 32, 32)));
    }

    /**
     * Elige un archivo con un diálogo y pone su ruta en el campo.
     */
    private void elegirArchivo(JTextField campo) {
        // The chooser opens at whatever the field currently holds.
        JFileChooser chooser = new JFileChooser(campo.getText());
        // If the user cancels, the field keeps its previous text.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            campo.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Carga los certificados del medio de firma y los lista para elegir; con un único
     * certificado, o con el elegido de la lista, firma.
     */
    private void btnFirmarActionPerformed(ActionEvent evt) {
        // A null message hides the label, so an error from an earlier press does not stay on
        // screen.
        mostrarMensajeError(null);
        try {
            // An empty combo box means the certificates have not been loaded yet. Once it holds
            // items, later presses reuse them, so changing the PIN or the file afterwards does not
            // reload the list.
            if (this.cmbCertificados.getItemCount() == 0) {
                for (SofisCertificate certificado : cargarCertificados()) {
                    this.cmbCertificados.addItem(certificado);
                }
                // For example, 3 certificates give the "select certificate" message and a return;
                // the next press skips loading and signs with the selected one. With 0, the next
                // press tries loading again. With 1, signing goes ahead on this press.
                if (this.cmbCertificados.getItemCount() != 1) {
                    mostrarMensajeError(this.msgUtil.getValue(this.cmbCertificados.getItemCount() == 0 ? "X_MSG_NO_CERTIFICATES" : "X_MSG_SELECT_CERTIFICATE"));
                    return;
                }
            }
            // Adding the first item to an empty JComboBox selects it, so the selected item is
            // never null here.
            firmar((SofisCertificate) this.cmbCertificados.getSelectedItem());
        } catch (StoreInvalidPasswordException | DriverException | StoreException | IOException e) {
            // Store, driver and I/O errors show inline in the message label. Service and signing
            // errors, caught below, open the error dialog instead.
            mostrarMensajeError(e.getMessage());
        } catch (WSInvocationException | WSInvocationTimeOutException | SignException e) {
            displayErrorMessage(e);
        }
    }

    /**
     * Firma los documentos de la transacción con el certificado y los entrega al servicio de
     * firma: si los acepta todos, sigue al paso 3; si no, muestra los rechazados.
     */
    private void firmar(SofisCertificate certificado) throws StoreException, StoreInvalidPasswordException, WSInvocationException,
            WSInvocationTimeOutException, SignException {
        // The private key is unlocked before the service is contacted, so a wrong PIN fails
        // without fetching any documents.
        PrivateKey clave = certificado.getStore().getPrivateKey(certificado, new String(this.txtPin.getPassword()));
        List<byte[]> documentos = this.viewer.obtenerDocumentos();
        List<byte[]> firmados = new ArrayList<>();
        // This array runs parallel to firmados: entry i is named "Documento i+1" so that
        // rejections can be reported by name.
        SofisFile[] documentosSigned = new SofisFile[documentos.size()];
        for (int i = 0; i < documentos.size(); i++) {
            // The signature type and the signing and digest algorithms are read from configuration
            // for each document.
            firmados.add(FirmaUtil.firmar(this.viewer.cfgUtil.getValue(AppletParams.PARAM_TIPO_FIRMA), documentos.get(i), clave,
                    certificado.getCertificate(), this.viewer.cfgUtil.getValue(AppletParams.PARAM_SIGN_ALG),
                    this.viewer.cfgUtil.getValue(AppletParams.PARAM_DIGEST_ALG)));
            documentosSigned[i] = new SofisFile(this.msgUtil.getValue("X_MSG_DOCUMENTO") + " " + (i + 1), firmados.get(i));
        }
        // An empty result means every document was accepted. Any entry means some were rejected,
        // and the user stays on this step.
        List<ResultadoValidacion> resultadoValidacion = this.viewer.comunicarDocumentos(firmados);
        if (!resultadoValidacion.isEmpty()) {
            displayWarningMessage(documentosSigned, resultadoValidacion);
            return;
        }
        // Step 3 gets the dialog before pack, so it can use the dialog. pack then resizes the
        // window to fit the new panel.
        SignPanelPaso3 paso3 = new SignPanelPaso3(this.viewer);
        this.dialog.remove(this);
        this.dialog.add(paso3);
        paso3.setDialog(this.dialog);
        this.dialog.pack();
    }

    /**
     * Lee los certificados del token (ETOKEN) o del archivo PKCS#12 (FILE). Con el driver en otra
     * ubicación, escribe antes su configuración, que loadTokenKeyStore lee primero.
     */
    private List<SofisCertificate> cargarCertificados() throws StoreInvalidPasswordException, DriverException, IOException {
        // The configuration file for the driver is written with the path the user chose and
        // MODELO_OTRO, not with the model from modelo().
        if (this.otraUbicacion && !isArchivo()) {
            new PKCS11Util(this.viewer.cfgUtil, this.msgUtil).createConfigFile(this.txtDriver.getText(), Constantes.MODELO_OTRO, this.viewer.getUserAgent());
        }
        // ARCHIVO reads a PKCS#12 file; every other medium reads the token through PKCS#11.
        PKCS11CertStoreType tipo = isArchivo() ? PKCS11CertStoreType.FILE : PKCS11CertStoreType.ETOKEN;
        StoreManagment storeManagment = new StoreManagment();
        storeManagment.addCertStore(new PKCS11CertStoreImpl(tipo, this.viewer.getUserAgent(), this.viewer.getOpciones()));
        // The file path is passed for token media as well, where its hidden field normally stays
        // empty.
        return storeManagment.getSignCertificateFromPKCS11(new String(this.txtPin.getPassword()), this.txtArchivo.getText(), tipo, "");
    }

    /**
     * Shows the message inline or hides the label. It also repacks the dialog, when there is one,
     * so the window grows or shrinks with the text.
     */
    private void mostrarMensajeError(String mensaje) {
        this.lblMensajes.setVisible(!StringUtils.isBlank(mensaje));
        // With a null message the label text becomes "<html>null", but the line above has already
        // hidden it.
        this.lblMensajes.setText("<html>" + mensaje);
        this.lblMensajes.setIcon(new javax.swing.ImageIcon(this.msgUtil.getAWTImageValue("ICON_ERROR")));
        if (this.dialog != null) {
            this.dialog.pack();
        }
    }

    @Override
    public SignApplet getViewer() {
        return this.viewer;
    }

    @Override
    public void displayErrorMessage(Throwable exception) {
        // The dialog is shown first so the error dialog, which has this panel as its parent,
        // appears over a visible window.
        this.dialog.setVisible(true);
        ErrorDialog.showMessageDialog(this, exception);
    }

    @Override
    public void displayWarningMessage(SofisFile[] documentosSigned, List<ResultadoValidacion> resultadoValidacion) {
        // Builds an HTML bulleted list with one line per rejected document.
        StringBuilder mensaje = new StringBuilder(this.msgUtil.getValue("X_MSG_DOCUMENTS_REJECTED")).append("<ul>");
        for (ResultadoValidacion resultado : resultadoValidacion) {
            Integer indice = resultado.getDocIndex();
            // Un documento que falta en lo entregado no tiene archivo firmado: se nombra por su número.
            String documento = indice != null && indice >= 0 && indice < documentosSigned.length ? documentosSigned[indice].getNombre()
                    : this.msgUtil.getValue("X_MSG_DOCUMENTO") + " " + (indice == null ? "?" : indice + 1);
            mensaje.append("<li>").append(documento).append(": ").append(resultado.getMessage()).append("</li>");
        }
        ErrorDialog.showWarningDialog(this, mensaje.append("</ul>").toString());
    }

    @Override
    public void close() {
        // This only hides the dialog; unlike Cancel, it does not dispose it.
        this.dialog.setVisible(false);
    }

    /**
     * These widgets are assigned in initComponents, which the constructor calls before anything
     * else uses them.
     */
    private JLabel lblLogoAgesic;
    private JLabel lblDescripcionPaso;
    private JLabel lblArchivo;
    private JTextField txtArchivo;
    private JButton btnArchivo;
    private JLabel lblDriver;
    private JTextField txtDriver;
    private JButton btnDriver;
    private JLabel lblPin;
    private JPasswordField txtPin;
    private JLabel lblCertificados;
    private JComboBox<SofisCertificate> cmbCertificados;
    private JLabel lblMensajes;
    private JButton btnFirmar;
    private JButton btnCancelar;
}
