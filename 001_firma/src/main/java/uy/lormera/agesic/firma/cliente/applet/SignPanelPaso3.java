/*
 * Shows the last, success screen of the signing flow in a panel hosted by a Dialog. The
 * constructor takes the message source from the viewer, builds the widgets and layout in
 * initComponents, then replaces their placeholder texts and colours in initCustomComponents. That
 * order matters because the second step writes to fields that the first creates. setDialog must be
 * called before close, which hides that dialog, while the finish button ends the whole JVM
 * instead.
 */
package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.utils.SofisFile;
import uy.lormera.agesic.firma.ws.ResultadoValidacion;

public class SignPanelPaso3 extends javax.swing.JPanel implements ISignPanel {

    private static final long serialVersionUID = 1L;

    /** Applet viewer reference. */
    SignApplet viewer = null;

    /** Dialog to paste panel into. */
    private Dialog dialog = null;

    /**
     * Shared with the viewer and used to look up the localized texts by key, such as
     * X_FINISH_AND_CLOSE.
     */
    private final MessagesUtil msgUtil;

    /**
     * Panel constructor for third step
     */
    public SignPanelPaso3(SignApplet viewer) {

        this.viewer = viewer;
        // Reads a field of viewer, so a null viewer fails here with a NullPointerException.
        this.msgUtil = this.viewer.msgUtil;

        initComponents();
        initCustomComponents();

    }

    /**
     * Sets the dialog.
     */
    @Override
    public void setDialog(Dialog dialog) {

        this.dialog = dialog;

    }

    /**
     * Initializes GUI components to customized values.
     */
    private void initCustomComponents() {

        lblLogoAgesic.setText("Firma exitosa");
        Font font = lblLogoAgesic.getFont();
        // deriveFont(style, 20f) keeps the current family and style and changes only the size, to
        // 20 points.
        font = font.deriveFont(font.getStyle(), 20f);
        lblLogoAgesic.setFont(font);

        lblLogoAgesic.setBackground(SignApplet.COLOR_AGESIC_GRIS);
        lblLogoAgesic.setOpaque(true);
        // Keeps the label's existing border on the outside and adds 10 pixels of padding on each
        // side inside it, so the opaque grey background extends around the text.
        lblLogoAgesic.setBorder(new CompoundBorder(lblLogoAgesic.getBorder(), new EmptyBorder(10, 10, 10, 10)));

        // Configure basic components.

        this.setBackground(SignApplet.COLOR_AGESIC_1);
        this.setForeground(SignApplet.COLOR_AGESIC_2);

        // Step description.

        lblDescripcionPaso.setBackground(SignApplet.COLOR_AGESIC_1);
        // The "<html>" prefix makes Swing render the text as HTML, so a long message wraps within
        // the label's width instead of being cut off on one line.
        lblDescripcionPaso.setText("<html>" + msgUtil.getValue("X_MSG_DESC_SIGNATURE_COMPLETE"));

        // Finish button.

        btnTerminar.setBackground(SignApplet.COLOR_AGESIC_2);
        btnTerminar.setForeground(SignApplet.COLOR_AGESIC_1);
        btnTerminar.setText(msgUtil.getValue("X_FINISH_AND_CLOSE"));

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        lblDescripcionPaso = new JLabel();
        btnTerminar = new JButton();
        lblLogoAgesic = new JLabel();

        // These placeholder texts are overwritten by initCustomComponents as soon as construction
        // continues.
        lblDescripcionPaso.setText("MSG_PASO3");

        btnTerminar.setText("Cerrar y terminar");
        // The anonymous listener only forwards the click to btnTerminarActionPerformed.
        btnTerminar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                btnTerminarActionPerformed(evt);

            }

        });

        lblLogoAgesic.setText("jLabel1");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the description and the button share one column between container gaps and
        // can stretch to Short.MAX_VALUE, with the description preferring 568 pixels, while the
        // logo spans the full width with no gaps.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(lblDescripcionPaso, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE).add(btnTerminar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap())
                .add(lblLogoAgesic, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Vertically, the logo is fixed at 65 pixels on top, followed by unrelated-size gaps
        // before the description and the button. A final stretchable gap takes up extra height so
        // that the content stays at the top.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(lblLogoAgesic, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(lblDescripcionPaso).addPreferredGap(LayoutStyle.UNRELATED).add(btnTerminar).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    }



    /* (non-Javadoc)
     * @see uy.lormera.agesic.firma.cliente.applet.ISignPanel#close()
     */
    @Override
    public void close() {

        // Needs setDialog to have run first, otherwise dialog is null. It only hides the dialog
        // and does not dispose of it.
        dialog.setVisible(false);

    }

    /* (non-Javadoc)
     * @see uy.lormera.agesic.firma.cliente.applet.ISignPanel#displayErrorMessage(java.lang.Throwable)
     */
    @Override
    public void displayErrorMessage(Throwable t) {

    }

    /* (non-Javadoc)
     * @see uy.lormera.agesic.firma.cliente.applet.ISignPanel#displayWarningMessage(uy.lormera.agesic.firma.cliente.utils.SofisFile[], java.util.List)
     */
    @Override
    public void displayWarningMessage(SofisFile[] documentosSigned, List<ResultadoValidacion> resultadoValidacion) {

    }

    private void btnTerminarActionPerformed(ActionEvent evt) {

        // Ends the JVM with status 0 without going through close, so no later code in the flow
        // runs.
        System.exit(0);

    }



    private JButton btnTerminar;
    private JLabel lblDescripcionPaso;
    private JLabel lblLogoAgesic;


    /* (non-Javadoc)
     * @see uy.lormera.agesic.firma.cliente.applet.ISignPanel#getViewer()
     */
    @Override
    public SignApplet getViewer() {
        // The same SignApplet that was passed to the constructor.
        return viewer;
    }

}
