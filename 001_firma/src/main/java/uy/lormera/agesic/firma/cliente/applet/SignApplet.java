package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Color;
import java.awt.Frame;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import uy.lormera.agesic.firma.cliente.config.AppletParams;
import uy.lormera.agesic.firma.cliente.config.ConfigurationUtil;
import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationException;
import uy.lormera.agesic.firma.cliente.exception.WSInvocationTimeOutException;
import uy.lormera.agesic.firma.ws.AgesicFirma;
import uy.lormera.agesic.firma.ws.AgesicFirmaWS;
import uy.lormera.agesic.firma.ws.ResultadoValidacion;

/**
 * Programa de firma. Toma los parámetros de inicio como argumentos NOMBRE=VALOR (los nombres de
 * AppletParams y las claves de configuración) y abre el diálogo de los pasos de firma.
 */
public class SignApplet {

    /** Fondo de los paneles. */
    public static final Color COLOR_AGESIC_1 = Color.WHITE;
    /** Texto y botones. */
    public static final Color COLOR_AGESIC_2 = new Color(0, 84, 147);
    /**
     * Background of the step title band in step 2.
     */
    public static final Color COLOR_AGESIC_GRIS = new Color(232, 231, 231);
    public static final Color COLOR_AGESIC_PLATA = new Color(242, 242, 242);
    public static final Color COLOR_AGESIC_CELESTE = new Color(200, 228, 246);
    /**
     * Background and bubble color of the error message in step 2.
     */
    public static final Color COLOR_AGESIC_ROSADO = new Color(248, 214, 218);

    /** Textos de la interfaz, que leen los paneles. */
    final MessagesUtil msgUtil;
    /** Configuración, que leen los paneles. */
    final ConfigurationUtil cfgUtil;

    private final HashMap<String, String> opciones;
    private final UserAgent userAgent;

    /** Puerto del servicio de firma, armado en la primera invocación. */
    private AgesicFirma puerto;

    /**
     * @param opciones parámetros de inicio
     */
    public SignApplet(HashMap<String, String> opciones) {
        this.opciones = opciones;
        this.msgUtil = new MessagesUtil(opciones);
        this.cfgUtil = new ConfigurationUtil(opciones);
        // An empty or unknown name gives UNKNOWN. The tests run in order, so the first match wins:
        // "win" is checked before "mac" and the Unix names.
        String os = System.getProperty("os.name", "").toLowerCase();
        OperatingSystem sistema = os.contains("win") ? OperatingSystem.WINDOWS
                : os.contains("mac") ? OperatingSystem.MAC_OS_X
                : os.contains("nux") || os.contains("nix") ? OperatingSystem.LINUX
                : OperatingSystem.UNKNOWN;
        // Only the operating system is known here, so the browser stays UNKNOWN.
        this.userAgent = new UserAgent(sistema, Browser.UNKNOWN);
    }

    /**
     * Parámetros de inicio.
     */
    public HashMap<String, String> getOpciones() {
        return this.opciones;
    }

    /**
     * Agente de usuario cuyo sistema operativo es el de esta máquina.
     */
    public UserAgent getUserAgent() {
        return this.userAgent;
    }

    /**
     * True only for the text "true" in any letter case; an absent key or any other value means
     * disabled.
     */
    public boolean isMetodoFirmaArchivoHabilitado() {
        return Boolean.parseBoolean(this.cfgUtil.getValue("METODO_FIRMA_ARCHIVO_HABILITADO"));
    }

    /**
     * Los documentos de la transacción ID_TRANSACCION, que entrega el servicio de firma.
     */
    public List<byte[]> obtenerDocumentos() throws WSInvocationException, WSInvocationTimeOutException {
        // The transaction id is read on every call, so a startup parameter with that name
        // overrides the configuration file.
        return invocar(servicio -> servicio.obtenerDocumentos(this.cfgUtil.getValue(AppletParams.PARAM_ID_TRANSACCION)));
    }

    /**
     * Entrega al servicio de firma los documentos firmados de la transacción.
     *
     * @return los resultados de validación de los documentos rechazados; vacía si se aceptaron todos
     */
    public List<ResultadoValidacion> comunicarDocumentos(List<byte[]> firmados) throws WSInvocationException, WSInvocationTimeOutException {
        return invocar(servicio -> servicio.comunicarDocumentos(this.cfgUtil.getValue(AppletParams.PARAM_ID_TRANSACCION), firmados));
    }

    /**
     * Invoca el servicio de firma con los tiempos de espera (en milisegundos) de
     * WS_CONNECT_TIMEOUT y WS_REQUEST_TIMEOUT si están. Un tiempo de espera agotado es
     * WSInvocationTimeOutException; cualquier otra falla, WSInvocationException.
     */
    private <T> T invocar(Function<AgesicFirma, T> llamada) throws WSInvocationException, WSInvocationTimeOutException {
        try {
            // El puerto se arma una vez: armarlo descarga el WSDL del servicio.
            if (this.puerto == null) {
                AgesicFirma nuevo = new AgesicFirmaWS().getAgesicFirmaWSPort();
                Map<String, Object> contexto = ((BindingProvider) nuevo).getRequestContext();
                String conexion = this.cfgUtil.getValue(AppletParams.PARAM_WS_CONNECT_TIMEOUT);
                if (conexion != null) {
                    // Values are milliseconds and must parse as an int. These request context keys
                    // are the ones the JAX-WS reference implementation reads.
                    contexto.put("com.sun.xml.ws.connect.timeout", Integer.valueOf(conexion));
                }
                String pedido = this.cfgUtil.getValue(AppletParams.PARAM_WS_REQUEST_TIMEOUT);
                if (pedido != null) {
                    contexto.put("com.sun.xml.ws.request.timeout", Integer.valueOf(pedido));
                }
                // The port is stored only after both timeouts are set. If building it fails,
                // puerto stays null and the next call builds it again.
                this.puerto = nuevo;
            }
            return llamada.apply(this.puerto);
        } catch (WebServiceException e) {
            // The whole cause chain is walked, because the socket timeout may be wrapped more than
            // once inside the WebServiceException.
            for (Throwable causa = e; causa != null; causa = causa.getCause()) {
                if (causa instanceof SocketTimeoutException) {
                    throw new WSInvocationTimeOutException((SocketTimeoutException) causa);
                }
            }
            throw new WSInvocationException(e);
        }
    }

    /**
     * Abre el diálogo en el paso 1, con el medio de firma STORE preseleccionado. Cerrar el
     * diálogo termina el programa.
     *
     * @return el diálogo, que tiene el panel del paso en curso
     */
    public JDialog iniciar() {
        JDialog dialog = new JDialog((Frame) null, this.msgUtil.getValue("X_MSG_TITLE"));
        // The dialog is disposed rather than the JVM exited, so the program ends once no window or
        // other thread remains.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        SignPanelPaso1 paso1 = new SignPanelPaso1(this, this.cfgUtil.getValue(AppletParams.PARAM_STORE));
        paso1.setDialog(dialog);
        dialog.add(paso1);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return dialog;
    }

    public static void main(String[] args) {
        // Only arguments with "=" after at least one character are kept. "A=1=2" gives A = "1=2";
        // "=x" and "x" are dropped. A repeated name keeps its last value.
        final HashMap<String, String> opciones = new HashMap<>();
        for (String arg : args) {
            int igual = arg.indexOf('=');
            if (igual > 0) {
                opciones.put(arg.substring(0, igual), arg.substring(igual + 1));
            }
        }
        // The Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                new SignApplet(opciones).iniciar();
            }
        });
    }
}
