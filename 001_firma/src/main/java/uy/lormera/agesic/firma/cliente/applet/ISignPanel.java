/*
 * Defines what each signing-step panel offers: access to its SignApplet, a hosting Dialog, ways to
 * report errors or validation warnings for signed files, and closing.
 */
package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Dialog;
import java.util.List;

import uy.lormera.agesic.firma.cliente.utils.SofisFile;
import uy.lormera.agesic.firma.ws.ResultadoValidacion;

public interface ISignPanel {

    /**
     * Returns the viewer.
     */
    public SignApplet getViewer();
    
    /**
     * Sets the dialog.
     */
    public void setDialog(Dialog dialog);
    
    public void displayErrorMessage(Throwable t);
    
    public void displayWarningMessage(SofisFile[] documentosSigned, List<ResultadoValidacion> resultadoValidacion);

    public void close();

}
