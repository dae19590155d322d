/*
 * Builds the first signing step: a panel where the user picks one of four radio options (three
 * PKCS#11 device families and a file option) and sees whether each family's devices are installed
 * and connected. Device names come from semicolon-separated config keys. verificarTokens writes a
 * config file per device to the temp directory, registers a SunPKCS11 provider for it and counts
 * installs and connections. Those counts drive the status icons, the description text and the
 * checks made before continuing. setDialog must be called before Continue, Cancel, close or
 * displayErrorMessage run, since they use the dialog without a null check. On a valid choice the
 * panel replaces itself in that dialog with SignPanelPaso2.
 */
package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.lang.StringUtils;

import sun.security.pkcs11.SunPKCS11;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.store.pkcs11.PKCS11ConfigFile;
import uy.lormera.agesic.firma.cliente.utils.SofisFile;
import uy.lormera.agesic.firma.ws.ResultadoValidacion;

/**
 * Paso 1 de la firma: Se elige el medio criptográfico
 *
 */
public class SignPanelPaso1 extends javax.swing.JPanel implements ISignPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Host applet. It supplies msgUtil for texts and images, cfgUtil for the device lists, the
     * user agent for config files and the file-option flag, and it is passed on to SignPanelPaso2.
     */
    private SignApplet viewer = null;


    /**
     * Method preset by the caller. If it equals one of the action commands CEDULA, TOKEN_ABITAB,
     * TOKEN_CORREO or ARCHIVO, the matching radio is clicked during setup; otherwise no radio
     * starts selected.
     */
    private String metodoFirma = null;
    /**
     * Window hosting the panel; it is null until setDialog is called. The message helpers skip
     * packing while it is null, but Cancel, Continue, close and displayErrorMessage use it
     * directly.
     */
    private Dialog dialog = null;
    /**
     * Taken from the viewer in the constructor before any component setup, because
     * initCustomComponents and every handler read their texts and icons through it.
     */
    private final MessagesUtil msgUtil;

    public static final Dimension TAMANO_FLECHA = new Dimension(15, 15);
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnComprobarDispositivos;
    private javax.swing.JButton btnContinuar;
    /**
     * Keeps the four radios mutually exclusive. The action command of its selected model is the
     * method that Continue checks and passes to the next step.
     */
    private javax.swing.ButtonGroup buttonGroup3;
    /**
     * Shown only when the chosen device family has nothing installed. When it is both visible and
     * ticked, Continue may proceed without installed devices.
     */
    private javax.swing.JCheckBox chkOtraUbicacion;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblCedulaIcono;
    private javax.swing.JLabel lblDescripcionPaso;
    private javax.swing.JLabel lblLogoAgesic;
    private javax.swing.JLabel lblMensajes;
    private javax.swing.JLabel lblTokenAbitabIcono;
    private javax.swing.JLabel lblTokenCorreoIcono;
    private javax.swing.JRadioButton radArchivo;
    private javax.swing.JRadioButton radCedula;
    private javax.swing.JRadioButton radTokenAbitab;
    private javax.swing.JRadioButton radTokenCorreo;
    private javax.swing.JTextPane txtDescripcionDispositivo;

    /**
     * Constructor
     *
     * @param viewer
     */
    public SignPanelPaso1(final SignApplet viewer, final String metodoFirma)
    {
        // The viewer must be set first because msgUtil comes from it. initCustomComponents needs
        // every component built by initComponents, and through doClick it may already run a radio
        // handler while dialog is still null.
        this.viewer = viewer;
        this.metodoFirma = metodoFirma;
        this.msgUtil = this.viewer.msgUtil;
        initComponents();
        initCustomComponents();

    }

    @Override
    public void setDialog(Dialog dialog)
    {
        // Besides enabling Continue, Cancel, close and displayErrorMessage, this lets
        // mostrarMensajeError and mostrarOtraUbicacion repack the window as its content changes.
        this.dialog = dialog;
    }

    /**
     * Replaces the generated placeholder texts with localized ones, applies the colour scheme,
     * selects the preset method and draws the first device status icons. It ends by hiding the
     * error label.
     */
    private void initCustomComponents()
    {
        lblLogoAgesic.setText(msgUtil.getValue("X_MSG_SELECT_SIGNATURE_METHOD"));
        Font font = lblLogoAgesic.getFont();

        // Keeps the current style and changes only the size, to 20 points.
        font = font.deriveFont(font.getStyle(), 20f);
        lblLogoAgesic.setFont(font);

        this.lblLogoAgesic.setBackground(SignApplet.COLOR_AGESIC_GRIS);
        this.lblLogoAgesic.setOpaque(true);
        // Wraps the existing border so the header gets 10 pixels of padding on every side inside
        // it.
        this.lblLogoAgesic.setBorder(new CompoundBorder(this.lblLogoAgesic.getBorder(), new EmptyBorder(10, 10, 10, 10)));


        this.setBackground(SignApplet.COLOR_AGESIC_1);
        this.setForeground(SignApplet.COLOR_AGESIC_2);

        // The html prefix makes the label render its text as HTML, so long text wraps.
        this.lblDescripcionPaso.setText("<html>" + msgUtil.getValue("X_MSG_STEP1_DESC"));
        this.txtDescripcionDispositivo.setBackground(SignApplet.COLOR_AGESIC_PLATA);

        this.txtDescripcionDispositivo.setText("<html><body>" + msgUtil.getValue("X_MSG_DEVICE_SELECT") + "</body></html>");
        // Read-only, so the HTML description can only be read and its links clicked.
        this.txtDescripcionDispositivo.setEditable(false);
        this.jScrollPane1.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_CELESTE, 0, 26, 0, 0));
        // Opens an activated link in the system browser when the platform supports browsing. Hover
        // events are ignored, and any failure, including a link with no URL, is swallowed so the
        // panel stays usable.
        this.txtDescripcionDispositivo.addHyperlinkListener(new HyperlinkListener()
        {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent evento)
            {
                if (evento.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                    if (desktop != null && desktop.isSupported(java.awt.Desktop.Action.BROWSE))
                    {
                        try
                        {
                            desktop.browse(evento.getURL().toURI());
                        } catch (Exception e)
                        {
                            // no hace nada
                        }
                    }
                }
            }
        });

        this.radCedula.setText(msgUtil.getValue("X_MSG_DEVICE_CEDULA"));
        // The action command, not the label text, identifies the method for the Continue handler.
        this.radCedula.setActionCommand("CEDULA");
        this.radCedula.setBackground(SignApplet.COLOR_AGESIC_1);
        this.radCedula.setVisible(true);
        // doClick fires radCedulaActionPerformed at once, so the device probe and description run
        // during construction. The button is selected before it joins the group, and
        // ButtonGroup.add adopts an already selected button as the group selection when the group
        // has none yet.
        if ("CEDULA".equals(metodoFirma))
        {
            this.radCedula.doClick();
        }

        this.buttonGroup3.add(this.radCedula);


        this.radTokenAbitab.setText(msgUtil.getValue("X_MSG_DEVICE_TOKEN_ABITAB"));
        this.radTokenAbitab.setActionCommand("TOKEN_ABITAB");
        this.radTokenAbitab.setBackground(SignApplet.COLOR_AGESIC_1);
        this.radTokenAbitab.setVisible(true);
        if ("TOKEN_ABITAB".equals(metodoFirma))
        {
            this.radTokenAbitab.doClick();
        }

        this.buttonGroup3.add(this.radTokenAbitab);


        this.radTokenCorreo.setText(msgUtil.getValue("X_MSG_DEVICE_TOKEN_CORREO"));
        this.radTokenCorreo.setActionCommand("TOKEN_CORREO");
        this.radTokenCorreo.setBackground(SignApplet.COLOR_AGESIC_1);
        this.radTokenCorreo.setVisible(true);
        if ("TOKEN_CORREO".equals(metodoFirma))
        {
            this.radTokenCorreo.doClick();
        }

        this.buttonGroup3.add(this.radTokenCorreo);


        this.radArchivo.setText(msgUtil.getValue("X_MSG_DEVICE_ARCHIVO"));
        this.radArchivo.setActionCommand("ARCHIVO");
        this.radArchivo.setBackground(SignApplet.COLOR_AGESIC_1);
        // The file option is shown only when the viewer enables it. A preset ARCHIVO still clicks
        // it below, even when it is hidden.
        this.radArchivo.setVisible(this.viewer.isMetodoFirmaArchivoHabilitado());
        if ("ARCHIVO".equals(metodoFirma))
        {
            this.radArchivo.doClick();
        }

        this.buttonGroup3.add(this.radArchivo);


        this.btnComprobarDispositivos.setText(msgUtil.getValue("X_MSG_COMPROBAR_DISPOSITIVOS"));
        this.btnComprobarDispositivos.setBackground(SignApplet.COLOR_AGESIC_1);
        this.btnComprobarDispositivos.setForeground(SignApplet.COLOR_AGESIC_2);
        this.btnComprobarDispositivos.setBorderPainted(true);
        // Draws the initial status icons for all three device families; the returned count is not
        // used here.
        this.determinarDispositivosDisponibles();

        this.btnContinuar.setBackground(SignApplet.COLOR_AGESIC_2);
        this.btnContinuar.setForeground(SignApplet.COLOR_AGESIC_1);
        this.btnContinuar.setBorderPainted(true);

        this.btnCancelar.setBackground(SignApplet.COLOR_AGESIC_1);
        this.btnCancelar.setForeground(SignApplet.COLOR_AGESIC_2);
        this.btnCancelar.setBorderPainted(true);

        this.lblMensajes.setOpaque(true);
        this.lblMensajes.setBackground(SignApplet.COLOR_AGESIC_ROSADO);
        this.lblMensajes.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_ROSADO, 2, 16, 0));


        // An empty message hides the error label until a check fails.
        mostrarMensajeError("");

        this.chkOtraUbicacion.setText(msgUtil.getValue("X_INSTALLED_IN_ANOTHER_LOCATION"));
        this.chkOtraUbicacion.setBackground(SignApplet.COLOR_AGESIC_1);


    }

    /**
     * La cantidad de tokens conectados
     *
     * @return
     */
    private int determinarDispositivosDisponibles()
    {
        // Runs the same probe for each of the three families, each read from its own config key.
        // Only the connected counts are summed, so two connected devices in different families
        // return 2, which Continue rejects. Every call probes again and registers the providers
        // again.
        int cantDispositivos = 0;

        //Token Cedula
        String[] dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_CEDULA").split(";");
        int[] tokens = this.verificarTokens(dispositivos);
        int tokensInstalados = tokens[0];
        int tokensConectados = tokens[1];
        // The icon follows this precedence: nothing installed, then none connected, then
        // connected. For example {0, 0} gives DEV-NOT-AVAILABLE, {2, 0} gives DEV-DISCONECTED and
        // {1, 1} gives DEV-CONNECTED.
        String icono = tokensInstalados < 1 ? "DEV-NOT-AVAILABLE" : tokensConectados < 1 ? "DEV-DISCONECTED" : "DEV-CONNECTED";
        this.lblCedulaIcono.setIcon(new javax.swing.ImageIcon(this.msgUtil.getAWTImageValue(icono)));
        // Clears the generated placeholder text so only the icon shows.
        this.lblCedulaIcono.setText("");


        cantDispositivos += tokensConectados;


        //Token Abitab
        dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_ABITAB").split(";");
        tokens = this.verificarTokens(dispositivos);
        tokensInstalados = tokens[0];
        tokensConectados = tokens[1];
        icono = tokensInstalados < 1 ? "DEV-NOT-AVAILABLE" : tokensConectados < 1 ? "DEV-DISCONECTED" : "DEV-CONNECTED";

        this.lblTokenAbitabIcono.setIcon(new javax.swing.ImageIcon(this.msgUtil.getAWTImageValue(icono)));
        this.lblTokenAbitabIcono.setText("");

        cantDispositivos += tokensConectados;

        //Token Correo
        dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_CORREO").split(";");
        tokens = this.verificarTokens(dispositivos);
        tokensInstalados = tokens[0];
        tokensConectados = tokens[1];
        icono = tokensInstalados < 1 ? "DEV-NOT-AVAILABLE" : tokensConectados < 1 ? "DEV-DISCONECTED" : "DEV-CONNECTED";
        this.lblTokenCorreoIcono.setIcon(new javax.swing.ImageIcon(this.msgUtil.getAWTImageValue(icono)));
        this.lblTokenCorreoIcono.setText("");


        cantDispositivos += tokensConectados;


        return cantDispositivos;
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by
     * the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        this.jComboBox1 = new javax.swing.JComboBox<>();
        this.buttonGroup3 = new javax.swing.ButtonGroup();
        this.lblDescripcionPaso = new javax.swing.JLabel();
        this.radCedula = new javax.swing.JRadioButton();
        this.radTokenAbitab = new javax.swing.JRadioButton();
        this.jScrollPane1 = new javax.swing.JScrollPane();
        this.txtDescripcionDispositivo = new javax.swing.JTextPane();
        this.radArchivo = new javax.swing.JRadioButton();
        this.btnContinuar = new javax.swing.JButton();
        this.btnCancelar = new javax.swing.JButton();
        this.lblLogoAgesic = new javax.swing.JLabel();
        this.radTokenCorreo = new javax.swing.JRadioButton();
        this.lblMensajes = new javax.swing.JLabel();
        this.chkOtraUbicacion = new javax.swing.JCheckBox();
        this.lblCedulaIcono = new javax.swing.JLabel();
        this.lblTokenAbitabIcono = new javax.swing.JLabel();
        this.lblTokenCorreoIcono = new javax.swing.JLabel();
        this.btnComprobarDispositivos = new javax.swing.JButton();

        this.jComboBox1.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
        {
                "Item 1", "Item 2", "Item 3", "Item 4"
        }));

        // Smallest size the layout may shrink this panel to.
        this.setMinimumSize(new java.awt.Dimension(592, 313));

        // The placeholder texts set here are replaced in initCustomComponents. The listeners wired
        // below forward to the handler methods further down.
        this.lblDescripcionPaso.setText("MSG_PASO1");

        this.radCedula.setText("C\u00e9dula de identidad electr\u00f3nica");
        this.radCedula.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                radCedulaActionPerformed(evt);
            }
        });

        this.radTokenAbitab.setText("Token Abitab");
        this.radTokenAbitab.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                radTokenAbitabActionPerformed(evt);
            }
        });

        this.txtDescripcionDispositivo.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255), 0));
        // The HTML content type lets the description carry markup and the links handled by the
        // listener added in initCustomComponents.
        this.txtDescripcionDispositivo.setContentType("text/html");
        this.txtDescripcionDispositivo.setForeground(new java.awt.Color(255, 255, 255));
        // The description pane sits inside jScrollPane1, whose border initCustomComponents and the
        // radio handlers replace.
        this.jScrollPane1.setViewportView(this.txtDescripcionDispositivo);

        this.radArchivo.setText("Archivo en disco");
        this.radArchivo.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                radArchivoActionPerformed(evt);
            }
        });

        this.btnContinuar.setText("Continuar");
        this.btnContinuar.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnContinuarActionPerformed(evt);
            }
        });

        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCancelarActionPerformed(evt);
            }
        });

        this.lblLogoAgesic.setText("jLabel1");

        this.radTokenCorreo.setText("Token Correo");
        this.radTokenCorreo.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                radTokenCorreoActionPerformed(evt);
            }
        });

        this.lblMensajes.setBackground(new java.awt.Color(232, 231, 231));
        this.lblMensajes.setText("Mensajes de Error");

        this.chkOtraUbicacion.setText("jCheckBox1");

        this.lblCedulaIcono.setText("jLabel1");

        this.lblTokenAbitabIcono.setText("jLabel1");

        this.lblTokenCorreoIcono.setText("jLabel1");

        this.btnComprobarDispositivos.setText("jButton1");
        this.btnComprobarDispositivos.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnComprobarDispositivosActionPerformed(evt);
            }
        });

        // Horizontally, the header spans the full width and a stretchable gap pushes the two main
        // buttons to the right. The left column (radios with their icons, the file option and the
        // check button) sits opposite a description pane fixed at 279 pixels.
        final org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.lblLogoAgesic,
                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup().add(0, 270, Short.MAX_VALUE).add(this.btnContinuar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(this.btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                        .add(layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                                        .add(layout.createSequentialGroup()
                                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                                        .add(this.radCedula)
                                                                        .add(this.radTokenAbitab)
                                                                        .add(this.radTokenCorreo))
                                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                                        .add(this.lblTokenCorreoIcono)
                                                                        .add(this.lblTokenAbitabIcono)
                                                                        .add(this.lblCedulaIcono)))
                                                        .add(this.radArchivo)
                                                        .add(this.btnComprobarDispositivos, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(this.jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 279, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, this.lblDescripcionPaso, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(this.lblMensajes, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(this.chkOtraUbicacion, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap()));
        // Vertically, a 65-pixel header and the step text come first. Then the 236-pixel
        // description sits beside the radio column, whose rows are 18 pixels apart. The checkbox
        // and message label follow, with the buttons 32 pixels above the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(this.lblLogoAgesic, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(this.lblDescripcionPaso)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(this.jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 236, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                        .add(layout.createSequentialGroup()
                                                .add(26, 26, 26)
                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                                        .add(this.radCedula)
                                                        .add(this.lblCedulaIcono))
                                                .add(18, 18, 18)
                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                                        .add(this.radTokenAbitab)
                                                        .add(this.lblTokenAbitabIcono))
                                                .add(18, 18, 18)
                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                                        .add(this.radTokenCorreo)
                                                        .add(this.lblTokenCorreoIcono))
                                                .add(18, 18, 18)
                                                .add(this.btnComprobarDispositivos)
                                                .add(18, 18, 18)
                                                .add(this.radArchivo)))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(this.chkOtraUbicacion)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(this.lblMensajes)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 24, Short.MAX_VALUE)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                        .add(this.btnContinuar)
                                        .add(this.btnCancelar))
                                .add(32, 32, 32)));
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void displayErrorMessage(final Throwable exception)
    {
        // Shows the host dialog first so the error dialog opens over a visible window.
        this.dialog.setVisible(true);
        ErrorDialog.showMessageDialog(this, exception);
    }

    @Override
    public void close()
    {
        // Only hides the dialog; unlike Cancel, it does not dispose of it.
        this.dialog.setVisible(false);

    }

    /**
     * Retorna dos cantidades, numero de tokens instalados y numero de tokens conectados
     *
     * el resultado es un arreglo {tokens_instalados, tokens_conectados}
     *
     * @param dispositivos
     * @return
     */
    private int[] verificarTokens(String[] dispositivos)
    {

        // Counts start at zero on every call. A device counts as installed when PKCS11ConfigFile
        // returns a provider for its generated config file. It counts as connected when the
        // freshly registered provider exposes at least one service.
        int tokensInstalados = 0;
        int tokensConectados = 0;
        try
        {
            // Makes sure the temp directory path ends with a separator, so device file names can
            // be appended directly.
            String tempDir = System.getProperty("java.io.tmpdir");
            String fileSeparator = System.getProperty("file.separator");
            if (!tempDir.endsWith(fileSeparator))
            {
                tempDir = tempDir + fileSeparator;
            }

            for (String dispositivo : dispositivos)
            {
                PKCS11ConfigFile f = new PKCS11ConfigFile(this.viewer.cfgUtil);
                String configFilePath = tempDir + dispositivo + ".cfg";
                // Writes this device's config file at tempDir + name + .cfg. A null result means
                // the device is not installed, and it is skipped without a connection test.
                SunPKCS11 sunPKCS = f.createConfigFile(configFilePath, dispositivo, this.viewer.getUserAgent());
                if (sunPKCS != null)
                {
                    tokensInstalados++;
                    try
                    {
                        // Drops any provider left under this name by an earlier probe. Without
                        // this, the null check below would fail on later probes, and the device
                        // would never count as connected again.
                        Security.removeProvider("SunPKCS11-" + dispositivo);
                        if (Security.getProvider("SunPKCS11-" + dispositivo) == null)
                        {
                            // The configured provider is added to the JVM-wide Security provider
                            // list, which is state shared with the rest of the program.
                            SunPKCS11 sunPKCS11 = (SunPKCS11) new SunPKCS11().configure(configFilePath);
                            Security.addProvider(sunPKCS11);
                            Provider prov = Security.getProvider("SunPKCS11-" + dispositivo);

                            // A provider with no services counts as installed but not connected.
                            if ((prov != null) && (!prov.getServices().isEmpty()))
                            {
                                tokensConectados++;
                            }
                        }
                    } catch (Exception e)
                    {
                        // A failure on one device is logged and the loop moves on, leaving that
                        // device counted as installed but not connected.
                        Logger.getLogger(SignPanelPaso1.class.getName()).log(Level.SEVERE, "Error al verificar el token del dispositivo " + dispositivo, e);
                    }
                }
            }
        } catch (IOException ex)
        {
            // An IOException raised outside the per-device try ends the loop, but the counts
            // gathered before it are still returned.
            Logger.getLogger(SignPanelPaso1.class.getName()).log(Level.SEVERE, "Error al verificar el token para los dispositivos: {0}", ex.getMessage());
        }

        // The order is fixed: index 0 is installed and index 1 is connected. Callers read the
        // values by position.
        return new int[] {tokensInstalados, tokensConectados};

    }

    /**
     * Verifica si el checkbox de otra ubicacion esta visible y seleccionado
     * @return
     */
    private boolean verificarOtraUbicacion()
    {
        // Both conditions are needed, because the box is hidden whenever the chosen family has
        // something installed. mostrarOtraUbicacion also unticks it every time its visibility
        // changes.
        return this.chkOtraUbicacion.isVisible() && this.chkOtraUbicacion.isSelected();

    }

    private void radCedulaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radCedulaActionPerformed
    {
        // Clears any error and hides the other-location box before probing, so each selection
        // starts from a clean state.
        mostrarMensajeError(null);
        mostrarOtraUbicacion(false);
        String[] dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_CEDULA").split(";");


        int tokens[] = this.verificarTokens(dispositivos);
        int tokensInstalados = tokens[0];
        int tokensConectados = tokens[1];




        String desc = msgUtil.getValue("X_DEVICE_CEDULA");

        // The description is the family's base text plus one suffix. It is the install text when
        // nothing is installed (which also shows the other-location box), connect when none is
        // connected, disconnect when more than one is connected, and connected when exactly one
        // is. For example {1, 2} appends the disconnect text.
        if (tokensInstalados < 1)
        {
            desc += msgUtil.getValue("X_DEVICE_CEDULA_INSTALL");
            mostrarOtraUbicacion(true);
        } else
        {

            if (tokensConectados < 1)
            {
                desc += msgUtil.getValue("X_DEVICE_CEDULA_CONNECT");
            } else
            {
                if (tokensConectados > 1)
                {
                    desc += msgUtil.getValue("X_DEVICE_CEDULA_DISCONNECT");
                } else
                {
                    desc += msgUtil.getValue("X_DEVICE_CEDULA_CONNECTED");
                }

            }

        }

        this.txtDescripcionDispositivo.setText("<html><body>" + desc + "</body></html>");

        this.jScrollPane1.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_CELESTE, 0, 26, 30, 20));
        // Probes all families again so every status icon reflects the state after this selection.
        this.determinarDispositivosDisponibles();
    }//GEN-LAST:event_radCedulaActionPerformed

    private void radTokenAbitabActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radTokenAbitabActionPerformed
    {
        // Same flow as the first option, using the DISPOSITIVOS_ABITAB key and the TOKEN_ABITAB
        // texts; this handler also enables Continue.
        mostrarMensajeError(null);
        mostrarOtraUbicacion(false);


        String[] dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_ABITAB").split(";");


        int tokens[] = this.verificarTokens(dispositivos);
        int tokensInstalados = tokens[0];
        int tokensConectados = tokens[1];

        String desc = msgUtil.getValue("X_DEVICE_TOKEN_ABITAB");

        if (tokensInstalados < 1)
        {
            desc += msgUtil.getValue("X_DEVICE_TOKEN_ABITAB_INSTALL");
            mostrarOtraUbicacion(true);
        } else
        {

            if (tokensConectados < 1)
            {
                desc += msgUtil.getValue("X_DEVICE_TOKEN_ABITAB_CONNECT");
            } else
            {
                if (tokensConectados > 1)
                {
                    desc += msgUtil.getValue("X_DEVICE_TOKEN_ABITAB_DISCONNECT");
                } else
                {
                    desc += msgUtil.getValue("X_DEVICE_TOKEN_ABITAB_CONNECTED");
                }

            }

        }

        this.txtDescripcionDispositivo.setText("<html><body>" + desc + "</body></html>");

        this.btnContinuar.setEnabled(true);
        this.jScrollPane1.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_CELESTE, 0, 26, 70, 20));
        this.determinarDispositivosDisponibles();
    }//GEN-LAST:event_radTokenAbitabActionPerformed

    private void radArchivoActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radArchivoActionPerformed
    {
        // The file option needs no device probe for its own text, but it still refreshes the
        // status icons of the three device families.
        mostrarMensajeError(null);
        mostrarOtraUbicacion(false);
        this.txtDescripcionDispositivo.setText("<html><body>" + msgUtil.getValue("X_DEVICE_ARCHIVO") + "</body></html>");
        this.btnContinuar.setEnabled(true);
        this.jScrollPane1.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_CELESTE, 0, 26, 190, 20));
        this.determinarDispositivosDisponibles();
    }//GEN-LAST:event_radArchivoActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {
        // Disposes of the hosting dialog, ending the flow without moving to the next step.
        this.dialog.dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnContinuarActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnContinuarActionPerformed
    {
        String[] dispositivos;
        int tokens[];
        int tokensInstalados;
        int tokensConectados;
        // This first gate does not depend on the selected option. More than one connected device
        // across all families stops here: for example, one connected in the first family and one
        // in the third gives 2 and shows the disconnect message.
        int cantDispositivos = this.determinarDispositivosDisponibles();
        if (cantDispositivos > 1)
        {
            mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_DISCONNECT"));
            return;
        }

        // With no method preset and none chosen yet, the user is asked to choose one. The
        // action command is set in initCustomComponents, and it is what SignPanelPaso2
        // receives as the method.
        if (this.buttonGroup3.getSelection() == null)
        {
            mostrarMensajeError(msgUtil.getValue("X_MSG_SELECT_SIGNATURE_METHOD"));
            return;
        }
        String metodoElegido = this.buttonGroup3.getSelection().getActionCommand();

        // For each device family, nothing installed passes only when the other-location box is
        // visible and ticked; otherwise exactly one connected device is required. The file option
        // matches none of these branches and passes straight through.
        if ("CEDULA".equals(metodoElegido))
        {
            dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_CEDULA").split(";");
            tokens = this.verificarTokens(dispositivos);

            tokensInstalados = tokens[0];
            tokensConectados = tokens[1];

            // For example, {0, 0} with the box shown and ticked continues, and SignPanelPaso2 then
            // receives true as the other-location flag.
            if (tokensInstalados < 1)
            {

                if (!this.verificarOtraUbicacion())
                {
                    mostrarMensajeError(msgUtil.getValue("X_DEVICE_CEDULA_ERROR"));
                    return;
                }

            } else
            {
                if (tokensConectados < 1)
                {
                    mostrarMensajeError(msgUtil.getValue("X_DEVICE_CEDULA_CONNECT"));
                    return;

                }

                if (tokensConectados > 1)
                {
                    mostrarMensajeError(msgUtil.getValue("X_DEVICE_CEDULA_DISCONNECT"));
                    return;
                }

            }
        } else
        {
            if ("TOKEN_ABITAB".equals(metodoElegido))
            {
                dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_ABITAB").split(";");

                tokens = this.verificarTokens(dispositivos);

                tokensInstalados = tokens[0];
                tokensConectados = tokens[1];

                if (tokensInstalados < 1)
                {

                    if (!this.verificarOtraUbicacion())
                    {
                        mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_ABITAB_ERROR"));
                        return;
                    }

                } else
                {
                    if (tokensConectados < 1)
                    {
                        mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_CONNECT"));
                        return;
                    }

                    if (tokensConectados > 1)
                    {
                        mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_DISCONNECT"));
                        return;
                    }

                }

            } else
            {

                if ("TOKEN_CORREO".equals(metodoElegido))
                {
                    dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_CORREO").split(";");
                    tokens = this.verificarTokens(dispositivos);
                    tokensInstalados = tokens[0];
                    tokensConectados = tokens[1];

                    if (tokensInstalados < 1)
                    {

                        if (!this.verificarOtraUbicacion())
                        {
                            mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_CORREO_ERROR"));
                            return;
                        }

                    } else
                    {
                        if (tokensConectados < 1)
                        {
                            mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_CONNECT"));
                            return;
                        }

                        if (tokensConectados > 1)
                        {
                            mostrarMensajeError(msgUtil.getValue("X_DEVICE_TOKEN_DISCONNECT"));
                            return;
                        }

                    }

                } else
                {
                    if ("NUBE_ABITAB".equals(metodoElegido))
                    {
                        mostrarMensajeError(msgUtil.getValue("X_METHOD_NOT_SUPPORTED"));
                        return;
                    }
                }

            }
        }

        // Swaps this panel for the next step in the same dialog. setDialog hands the same window
        // to the new panel, and pack resizes the window to the new content before it is shown
        // again.
        final SignPanelPaso2 signPdfPanel = new SignPanelPaso2(this.viewer, metodoElegido, verificarOtraUbicacion());
        this.dialog.remove(this);
        this.dialog.add(signPdfPanel);
        signPdfPanel.setDialog(this.dialog);
        this.dialog.pack();
        // Centro
        this.dialog.setLocationRelativeTo(null);
        this.dialog.setVisible(true);
    }//GEN-LAST:event_btnContinuarActionPerformed

    private void radTokenCorreoActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_radTokenCorreoActionPerformed
    {
        // Same structure as the other device handlers, reading DISPOSITIVOS_CORREO and the
        // TOKEN_CORREO texts.
        mostrarMensajeError(null);
        mostrarOtraUbicacion(false);


        String[] dispositivos = this.viewer.cfgUtil.getValue("DISPOSITIVOS_CORREO").split(";");

        int tokens[] = this.verificarTokens(dispositivos);
        int tokensInstalados = tokens[0];
        int tokensConectados = tokens[1];

        String desc = msgUtil.getValue("X_DEVICE_TOKEN_CORREO");

        if (tokensInstalados < 1)
        {
            desc += msgUtil.getValue("X_DEVICE_TOKEN_CORREO_INSTALL");
            mostrarOtraUbicacion(true);
        } else
        {

            if (tokensConectados < 1)
            {
                desc += msgUtil.getValue("X_DEVICE_TOKEN_CORREO_CONNECT");
            } else
            {
                if (tokensConectados > 1)
                {
                    desc += msgUtil.getValue("X_DEVICE_TOKEN_CORREO_DISCONNECT");
                } else
                {
                    desc += msgUtil.getValue("X_DEVICE_TOKEN_CORREO_CONNECTED");
                }

            }

        }

        this.txtDescripcionDispositivo.setText("<html><body>" + desc + "</body></html>");
        this.btnContinuar.setEnabled(true);
        this.jScrollPane1.setBorder(new TextBubbleBorder(SignApplet.COLOR_AGESIC_CELESTE, 0, 26, 110, 20));
        this.determinarDispositivosDisponibles();
    }//GEN-LAST:event_radTokenCorreoActionPerformed

    private void btnComprobarDispositivosActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnComprobarDispositivosActionPerformed
    {
        // Lets the user refresh the status icons after the device state changes; the returned
        // count is discarded.
        this.determinarDispositivosDisponibles();
    }//GEN-LAST:event_btnComprobarDispositivosActionPerformed

    @Override
    public SignApplet getViewer()
    {
        return viewer;
    }

    /**
     * Does nothing in this step.
     */
    @Override
    public void displayWarningMessage(SofisFile[] documentosSigned, List<ResultadoValidacion> resultadoValidacion)
    {

    }

    private void mostrarMensajeError(String mensaje)
    {
        // A null or blank message hides the label; any other text shows it with the error icon.
        // The dialog is repacked when present, so the window resizes as the label appears or
        // disappears.
        if (StringUtils.isBlank(mensaje))
        {
            this.lblMensajes.setVisible(false);
        } else
        {
            this.lblMensajes.setVisible(true);
        }
        this.lblMensajes.setText("<html>" + mensaje);
        this.lblMensajes.setIcon(new javax.swing.ImageIcon(this.msgUtil.getAWTImageValue("ICON_ERROR")));
        if (dialog != null)
        {
            dialog.pack();
        }


    }

    private void mostrarOtraUbicacion(boolean mostrar)
    {
        // Unticks the box before changing its visibility, so a tick made for one option never
        // carries over to another.
        this.chkOtraUbicacion.setSelected(false);
        this.chkOtraUbicacion.setVisible(mostrar);
        if (dialog != null)
        {
            dialog.pack();
        }


    }
}
