package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sun.security.pkcs11.SunPKCS11;

/**
 * Ayudas de las pruebas: el token SoftHSM que hace de cédula, el acceso a los componentes de
 * los paneles y los diálogos de mensaje.
 */
public final class Pruebas {

    /**
     * Linux path of the SoftHSM 2 library. The tests need it installed there.
     */
    public static final String DRIVER = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String PIN = "123456";
    public static final String CN = "Juan Perez";

    /**
     * Set once per JVM. Later calls reuse the same token and files.
     */
    private static Path carpeta;

    /** Una acción de Swing que puede fallar. */
    public interface Accion {
        void ejecutar() throws Exception;
    }

    /**
     * Crea una vez por JVM, antes de que se cargue el driver, el token SoftHSM (un certificado
     * CN=Juan Perez, PIN 123456), un PKCS#12 firma.p12 con otro certificado con el mismo CN y
     * contraseña, y un PKCS#12 vencido.p12 cuyo certificado venció en el año 2000.
     *
     * @return la carpeta de SoftHSM, que tiene los PKCS#12
     */
    public static synchronized Path preparar() throws Exception {
        if (carpeta == null) {
            // SOFTHSM2_CONF must be set; without it, Paths.get receives null and throws.
            Path conf = Paths.get(System.getenv("SOFTHSM2_CONF"));
            Path dir = conf.getParent();
            if (Files.exists(dir)) {
                try (Stream<Path> viejos = Files.walk(dir)) {
                    // Reverse order deletes children before their folders, so the old tokens are
                    // all removed and the token is rebuilt empty.
                    viejos.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(dir.resolve("tokens"));
            Files.write(conf, ("directories.tokendir = " + dir.resolve("tokens") + "\nobjectstore.backend = file\n").getBytes());
            // --free takes the first free slot. The SO PIN differs from the user PIN, PIN.
            ejecutar("softhsm2-util", "--init-token", "--free", "--label", "firma", "--pin", PIN, "--so-pin", "87654321");
            // keytool reaches the token through SunPKCS11 using this config.
            Files.write(dir.resolve("keytool.cfg"), ("name = keytool\nlibrary = " + DRIVER + "\n").getBytes());
            // -keystore NONE with PKCS11 makes keytool generate the key pair on the token itself.
            generarCertificado("-keystore", "NONE", "-storetype", "PKCS11", "-providerclass", "sun.security.pkcs11.SunPKCS11",
                    "-providerarg", dir.resolve("keytool.cfg").toString(), "-validity", "365");
            generarCertificado("-keystore", dir.resolve("firma.p12").toString(), "-storetype", "PKCS12", "-validity", "365");
            // Starts 2000/01/01 and lasts 30 days, so this certificate is always expired.
            generarCertificado("-keystore", dir.resolve("vencido.p12").toString(), "-storetype", "PKCS12", "-startdate", "2000/01/01", "-validity", "30");
            carpeta = dir;
        }
        return carpeta;
    }

    private static void generarCertificado(String... almacen) throws Exception {
        // All three certificates share the alias, the store password PIN and the subject, so they
        // cannot be told apart by CN.
        String[] comando = { Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-storepass", PIN, "-alias", "firma", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + CN + ", O=Prueba, C=UY" };
        String[] todo = new String[comando.length + almacen.length];
        System.arraycopy(comando, 0, todo, 0, comando.length);
        System.arraycopy(almacen, 0, todo, comando.length, almacen.length);
        ejecutar(todo);
    }

    public static void ejecutar(String... comando) throws Exception {
        Process proceso = new ProcessBuilder(comando).inheritIO().start();
        // Any nonzero exit fails the setup. Output goes to the test console through inheritIO.
        if (proceso.waitFor() != 0) {
            throw new IllegalStateException("Falló " + String.join(" ", comando));
        }
    }

    /**
     * Cierra la sesión de los tokens, que queda abierta al entrar con el PIN.
     */
    public static void cerrarSesiones() throws Exception {
        for (Provider proveedor : Security.getProviders()) {
            // Only SunPKCS11 providers registered under a SunPKCS11- name are logged out.
            if (proveedor instanceof SunPKCS11 && proveedor.getName().startsWith("SunPKCS11-")) {
                ((SunPKCS11) proveedor).logout();
            }
        }
    }

    /**
     * Parámetros de inicio a partir de pares NOMBRE=VALOR.
     */
    public static HashMap<String, String> opciones(String... parametros) {
        HashMap<String, String> opciones = new HashMap<>();
        for (String parametro : parametros) {
            // Splits at the first '='. Example: STORE= maps STORE to an empty string. A parameter
            // with no '=' throws StringIndexOutOfBoundsException.
            opciones.put(parametro.substring(0, parametro.indexOf('=')), parametro.substring(parametro.indexOf('=') + 1));
        }
        return opciones;
    }

    @SuppressWarnings("unchecked")
    public static <T> T campo(Object objeto, String nombre) throws Exception {
        // Only fields declared in the object's own class are found, not inherited ones.
        Field campo = objeto.getClass().getDeclaredField(nombre);
        campo.setAccessible(true);
        return (T) campo.get(objeto);
    }

    public static void enEdt(Accion accion) throws Exception {
        // A Runnable cannot throw checked exceptions, so the action's exception is carried out in
        // this array and rethrown as is.
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                accion.ejecutar();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /**
     * Ejecuta en otro hilo la acción, que muestra un diálogo de mensaje, y retorna el mensaje;
     * cierra el diálogo.
     */
    public static String mensajeMostrado(Runnable accion) throws Exception {
        Thread hilo = new Thread(accion);
        hilo.start();
        // Waits up to 20 seconds, checking every 50 ms.
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            for (Window ventana : Window.getWindows()) {
                // Only JDialogs that are showing are searched, so dialogs already closed are
                // skipped.
                JOptionPane panel = ventana instanceof JDialog && ventana.isShowing() ? buscarOptionPane(ventana) : null;
                if (panel != null) {
                    String mensaje = String.valueOf(panel.getMessage());
                    // Disposing closes the dialog, which lets the blocked action return. The
                    // thread then gets up to 5 seconds to finish.
                    SwingUtilities.invokeAndWait(ventana::dispose);
                    hilo.join(5000);
                    return mensaje;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No se mostró ningún diálogo de mensaje");
    }

    /**
     * Depth-first: the first JOptionPane found is returned.
     */
    private static JOptionPane buscarOptionPane(Container contenedor) {
        for (Component hijo : contenedor.getComponents()) {
            JOptionPane encontrado = hijo instanceof JOptionPane ? (JOptionPane) hijo
                    : hijo instanceof Container ? buscarOptionPane((Container) hijo) : null;
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }
}
