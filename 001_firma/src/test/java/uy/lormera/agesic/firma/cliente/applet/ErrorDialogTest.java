/*
 * Checks which text the error dialog shows for each kind of failure. The tests expect a fixed
 * message chosen by the exception type, followed by ": " and the exception's own message only when
 * that message is non-empty. Each expected string is passed through the dialog's own formatter
 * before it is compared.
 */
package uy.lormera.agesic.firma.cliente.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.exception.CARootVerificationException;
import uy.lormera.agesic.firma.cliente.exception.CRLVerificationException;
import uy.lormera.agesic.firma.cliente.exception.UserVerificationException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationInvalidTokenException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationTimeOutException;

class ErrorDialogTest {

    /**
     * Expected texts are read from the same message source, so the tests follow its values instead
     * of hard-coded strings.
     */
    private final MessagesUtil msg = new MessagesUtil(null);

    /**
     * Pruebas.mensajeMostrado runs the call on a separate thread, waits up to 20 seconds for a
     * showing JOptionPane, reads its message and then disposes the dialog.
     */
    private String mostrado(Throwable error) throws Exception {
        return Pruebas.mensajeMostrado(() -> ErrorDialog.showMessageDialog(null, error));
    }

    private static String html(String texto) {
        return ErrorDialog.formatMessageDialogText(texto);
    }

    @Test
    void eligeElTextoPorElTipoDeFalla() throws Exception {
        assertEquals(html(this.msg.getValue("MSG_VALIDATION_CERTIFICATE_USER") + ": otro"), mostrado(new UserVerificationException("otro")));
        // An empty message, or a null one on the next line, gives only the type's text with no ":
        // " suffix.
        assertEquals(html(this.msg.getValue("MSG_VALIDATION_CERTIFICATE_USER")), mostrado(new UserVerificationException("")));
        assertEquals(html(this.msg.getValue("MSG_VALIDATION_CERTIFICATE_CA")), mostrado(new CARootVerificationException(null)));
        assertEquals(html(this.msg.getValue("MSG_VALIDATION_CERTIFICATE_CRL") + ": vencida"), mostrado(new CRLVerificationException("vencida")));
        // WSInvocationException takes its message from its cause, so "caído" follows the general
        // invocation text.
        assertEquals(html(this.msg.getValue("MSG_WS_INVOCATION_GENERAL") + ": caído"), mostrado(new WSInvocationException(new Exception("caído"))));
        assertEquals(html(this.msg.getValue("MSG_WS_INVOCATION_TIMEOUT")), mostrado(new WSInvocationTimeOutException(new SocketTimeoutException())));
        assertEquals(html(this.msg.getValue("MSG_WS_INVOCATION_SECURITY")), mostrado(new WSInvocationInvalidTokenException()));
        // An exception of any other type falls back to the general error text plus its own
        // message.
        assertEquals(html(this.msg.getValue("MSG_ERROR_GENERAL") + ": disco"), mostrado(new IllegalStateException("disco")));
    }
}
