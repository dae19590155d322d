/*
 * Shows Swing error and warning dialogs for the applet client. Plain messages are wrapped by
 * formatMessageDialogText in an HTML table with a 600-wide cell before JOptionPane displays them.
 * The Throwable overload picks a text by exception type from the shared MessagesUtil and passes it
 * to the String overload. A separate path shows a full stack trace in a scrollable read-only text
 * area. The main method opens a test frame whose button displays an IOException trace.
 */
package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.exception.CARootVerificationException;
import uy.lormera.agesic.firma.cliente.exception.CRLVerificationException;
import uy.lormera.agesic.firma.cliente.exception.UserVerificationException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationInvalidTokenException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationTimeOutException;

public class ErrorDialog {

	/**
	 * One instance, built with a null argument when the class loads, is shared by every static
	 * dialog call.
	 */
	static MessagesUtil msgUtil = new MessagesUtil(null);
	
	/**
	 * Any failure to switch to the platform look and feel is only printed, so the dialogs keep the
	 * current look.
	 */
	private static void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The trace goes into a 10-point text area inside a 450x250 scroll pane, so a long trace
	 * scrolls instead of stretching the dialog.
	 */
	public static void showStackTraceErrorDialog(
			Container parent,
			Exception e) {
		JTextArea textArea = new JTextArea();
		textArea.setFont(new Font("Sans-Serif", Font.PLAIN, 10));
		textArea.setEditable(false);
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		textArea.setText(writer.toString());
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(450,250));
		JOptionPane.showMessageDialog(
				parent,
				scrollPane,
				"Error",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * The text is inserted unescaped, so markup in toFormat is interpreted; a null argument is
	 * appended as the word "null".
	 */
	public static String formatMessageDialogText(String toFormat){
		StringBuilder sb = new StringBuilder();		
		sb.append("<html>" +
					"<TABLE " +
						"WIDTH=100% " +
						"BORDER=0 " +
						"CELLPADDING=0 " +
						"CELLSPACING=0>" +
						"<TR><TD WIDTH=600><P ALIGN=LEFT>");
		sb.append(toFormat);
		sb.append("</P>");
		sb.append("</TD></TR>");
		sb.append("</TABLE>");
		sb.append("</html>");
		return sb.toString();
	}
	
	public static void showMessageDialog(
			Container parent,
			String message) {
		
		JOptionPane.showMessageDialog(
				parent,
				formatMessageDialogText(message),
				"Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Works like the error variant but shows the warning icon, while the title is still "Error".
	 */
	public static void showWarningDialog(
			Container parent,
			String message) {
		
		JOptionPane.showMessageDialog(
				parent,
				formatMessageDialogText(message),
				"Error", JOptionPane.WARNING_MESSAGE);
	}

	public static void showMessageDialog(
			Container parent,
			Throwable exception) {
				
		// For the three certificate checks, a null or empty message shows only the looked-up text;
		// otherwise the message follows a colon, so "expired" gives "<text>: expired".
		if(exception instanceof UserVerificationException){
			
			if(exception.getMessage()!=null && exception.getMessage().length()>0){
				showMessageDialog(
					parent,
					msgUtil.getValue("MSG_VALIDATION_CERTIFICATE_USER")+": "+exception.getMessage());
			}else{
				showMessageDialog(
					parent,
					msgUtil.getValue("MSG_VALIDATION_CERTIFICATE_USER"));
			}
			
		}else if(exception instanceof CARootVerificationException){
			
			if(exception.getMessage()!=null && exception.getMessage().length()>0){
				showMessageDialog(
						parent,
						msgUtil.getValue("MSG_VALIDATION_CERTIFICATE_CA")+": "+exception.getMessage());
			}else{
				showMessageDialog(
						parent,
						msgUtil.getValue("MSG_VALIDATION_CERTIFICATE_CA"));
			}
			
		}else if(exception instanceof CRLVerificationException){
			
			if(exception.getMessage()!=null && exception.getMessage().length()>0){
				showMessageDialog(
						parent,
						msgUtil.getValue("MSG_VALIDATION_CERTIFICATE_CRL")+": "+exception.getMessage());
			}else{
				showMessageDialog(
						parent,
						msgUtil.getValue("MSG_VALIDATION_CERTIFICATE_CRL"));
			}
			
		}else if(exception instanceof WSInvocationException){
			// The message is appended without a check, so a null message shows as ": null".
			showMessageDialog(
					parent,
					msgUtil.getValue("MSG_WS_INVOCATION_GENERAL")+": "+exception.getMessage());
		}else if(exception instanceof WSInvocationTimeOutException){
			// The timeout and invalid-token cases show only their fixed text and never the
			// exception message.
			showMessageDialog(
					parent,
					msgUtil.getValue("MSG_WS_INVOCATION_TIMEOUT"));
		}else if(exception instanceof WSInvocationInvalidTokenException){
			showMessageDialog(
					parent,
					msgUtil.getValue("MSG_WS_INVOCATION_SECURITY"));
		}else{
			// Any other Throwable ends up here, with its message appended the same unchecked way.
			showMessageDialog(
					parent,
					msgUtil.getValue("MSG_ERROR_GENERAL")+": "+exception.getMessage());
		}
		
	}
	
	/**
	 * Test harness: applies the native look, then shows one button in a frame that is disposed on
	 * close.
	 */
	public static void main(String [] args){
		setLookAndFeel();
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		JButton button = new JButton();
		button.setText("Test Error Dialog");
		// Each click throws and catches a new IOException with no message, only to display its
		// trace over the panel.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					throw new IOException();
				} catch (IOException e) {
					showStackTraceErrorDialog(panel, e);
				}
			}
		});
		panel.add(button);
		frame.add(panel);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
