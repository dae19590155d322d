package uy.lormera.agesic.firma.cliente.config;

/**
 * Applet initialization parameter name definitions.
 */
public class AppletParams {

		// PARAMETROS REQUERIDOS SETEADOS EN EL LLAMADO AL APPLET
		/* **************************************************************************************************** */
		// Identificador de la transacción
		public static final String PARAM_ID_TRANSACCION = "ID_TRANSACCION";
		// Array de Tipos de archivo que se pueden firmar
		public static final String PARAM_TIPO_DOCUMENTOS = "TIPO_DOCUMENTO";
		// Cadena con datos del usuario (separados por &)
		public static final String PARAM_USER_DATA = "USER_DATA";
		// Cadena con el Nombre de archivo del documento a firmar
		public static final String PARAM_DOCUMENTO_VISIBLE = "DOCUMENTO_VISIBLE";
		// Cadena con el locale "es" o "en"
		public static final String PARAM_LOCALE = "LOCALE";
		// Archivo a visualizar o a firmar en Base64
		public static final String PARAM_USUARIO_DOCUMENTO = "USUARIO_DOCUMENTO";
		// Archivo firmado en Base64
		public static final String PARAM_USUARIO_DOCUMENTO_FIRMADO = "USUARIO_DOCUMENTO_FIRMADO";
		// URL donde se debe redirigir luego de la firma (realiza un POST)
		public static final String PARAM_URL_OK_POST = "URL_OK_POST"; 
		// Tipo de firma que se debe realizar: XADES o PADES
		public static final String PARAM_TIPO_FIRMA = "TIPO_FIRMA";
		// Tipo de documento que se esta enviando a firmar
		public static final String PARAM_TIPO_DOCUMENTO  = "TIPO_DOCUMENTO"; 
		// Parametro para utilizar la firma invocando remotamente al servicio web. Valor alfanumerico: "SI"/"NO"
		public static final String PARAM_AGESIC_FIRMA_WS = "AGESIC_FIRMA_WS";
		
		// PARAMETROS OPCIONALES
		/* *************************************************************************************************** */
			
		// Parametro que determina si el applet debe usar tiempo agesic como sello de tiempo
		public static final String PARAM_TSA_ENABLED = "TSA_ENABLED";
		// Parametro con el nombre del almacén de certificados por defecto (queda preseleccionado al iniciar el cliente)
		public static final String PARAM_STORE = "STORE";
		// Url del servicio de Time Stamping
		public static final String PARAM_TSA_URL = "TSA_URL";
		// Usuario del servicio de Time Stamping
		public static final String PARAM_TSA_USER = "TSA_USER";
		// Password del servicio de Time Stamping
		public static final String PARAM_TSA_PASSWORD = "TSA_PASSWORD";
		// Permite activar o desactivar la validación del certificado con OCSP
		public static final String PARAM_OCSP_ENABLED = "OCSP_ENABLED";
		// URL del servidor OCSP
		public static final String PARAM_OCSP_DEFAULT_URL = "OCSP_DEFAULT_URL";
		// Permite activar o desactivar la validación de la raíz del certificado
		public static final String PARAM_CA_ROOT_VALIDATION_ENABLE = "CA_ROOT_VALIDATION_ENABLE";
		// Password del almacén de certificados raíz para validación de certificados
		public static final String PARAM_KEYSTORE_TRUSTORE_PASS = "KEYSTORE_TRUSTORE_PASS";
		// Nombre del archivo con el almacén de certificados raíz para validación de certificados
		public static final String KEYSTORE_TRUSTORE_NAME = "KEYSTORE_TRUSTORE_NAME";
		// Permite activar o desactivar la validación del usuario (documento)
		public static final String PARAM_USER_VALIDATION_ENABLE  = "USER_VALIDATION_ENABLE";
		// Permite activar o desactivar la validación del certificado con CRL
		public static final String PARAM_CRL_ENABLED = "CRL_ENABLED";
		// URL del servidor CRL
		public static final String PARAM_CRL_DEFAULT_URL = "CRL_DEFAULT_URL";
		/* Uso de MTOM */
		public static final String PARAM_MTOM = "MTOM";
		// Handler para el logging (ConsoleHandler, FileHandler, SocketHandler)
		public static final String PARAM_LOGGING_HANDLER = "LOGGING_HANDLER";
		// Permite activar o desactivar la apariencia de la firma PADES
		public static final String PARAM_PDFSIGNATURE_APPEARANCE_ENABLED= "PDFSIGNATURE_APPEARANCE_ENABLED";
		
							/* *************************************************************************************** */
		
		// Tiempo de timeout de los request al servidor de ws en milisegundos (opcional)
		public static final String PARAM_WS_REQUEST_TIMEOUT = "WS_REQUEST_TIMEOUT";
		// Tiempo de timeout de conexión al servidor de ws en milisegundos (opcional)
		public static final String PARAM_WS_CONNECT_TIMEOUT = "WS_CONNECT_TIMEOUT";
		// Define si se muestra el botón "Continuar"
		public static final String PARAM_SHOW_CONTINUE = "SHOW_CONTINUE";
		// Define si se muestra el botón "Cerrar"
		public static final String PARAM_SHOW_CLOSE = "SHOW_CLOSE";
		// Define si se ejecuta automáticamente el botón "Continuar" al terminar la firma
		public static final String PARAM_AUTO_CONTINUE = "AUTO_CONTINUE";
		// Algoritmo para generar el digest de firma
		public static final String PARAM_DIGEST_ALG = "DIGEST_ALG"; 
		// Algoritmo de firma del certificado
		public static final String PARAM_SIGN_ALG  = "SIGN_ALG"; 

		// PARAMETROS DE DRIVERS DE TOKEN
		/* **************** */
		
		// Ruta de la librería PKCS#11 para drivers ambiente Windows
		public static final String PARAM_LIB_ALADDIN_WIN = "LIB_ALADDIN_WIN";
		// Ruta de la librería PKCS#11 para drivers en en ambiente Unix
		public static final String PARAM_LIB_ALADDIN_LIN = "LIB_ALADDIN_LIN";
		// Ruta de la librería PKCS#11 para drivers MacOS
		public static final String PARAM_LIB_ALADDIN_MAC = "LIB_ALADDIN_MAC";
		// Ruta de la librería PKCS#11 para drivers ambiente Windows
		public static final String PARAM_LIB_SAFENET_WIN = "LIB_SAFENET_WIN";
		// Ruta de la librería PKCS#11 para drivers en en ambiente Unix
		public static final String PARAM_LIB_SAFENET_LIN = "LIB_SAFENET_LIN";
		// Ruta de la librería PKCS#11 para drivers MacOS
		public static final String PARAM_LIB_SAFENET_MAC = "LIB_SAFENET_MAC";
		// Ruta de la librería PKCS#11 para drivers ambiente Windows
		public static final String PARAM_LIB_EPASS2003_WIN = "LIB_EPASS2003_WIN";
		// Ruta de la librería PKCS#11 para drivers en en ambiente Unix
		public static final String PARAM_LIB_EPASS2003_LIN = "LIB_EPASS2003_LIN";
		// Ruta de la librería PKCS#11 para drivers MacOS
		public static final String PARAM_LIB_EPASS2003_MAC = "LIB_EPASS2003_MAC";
		// Ruta de la librería PKCS#11 para drivers ambiente Windows
		public static final String PARAM_LIB_EPASS3003_WIN = "LIB_EPASS3003_WIN";
		// Ruta de la librería PKCS#11 para drivers en en ambiente Unix
		public static final String PARAM_LIB_EPASS3003_LIN = "LIB_EPASS3003_LIN";
		// Ruta de la librería PKCS#11 para drivers MacOS
		public static final String PARAM_LIB_EPASS3003_MAC = "LIB_EPASS3003_MAC";
		// Ruta de la librería PKCS#11 para drivers ambiente Windows
		public static final String PARAM_LIB_GEMALTO_WIN = "LIB_GEMALTO_WIN";
		// Ruta de la librería PKCS#11 para drivers en en ambiente Unix
		public static final String PARAM_LIB_GEMALTO_LIN = "LIB_GEMALTO_LIN";
		// Driver para ambiente Windows
		public static final String PARAM_ALADDIN_WIN = "ALADDIN_WIN";
		// Driver para ambiente Unix
		public static final String PARAM_ALADDIN_LIN = "ALADDIN_LIN";
		// Driver para MacOS
		public static final String PARAM_ALADDIN_MAC = "ALADDIN_MAC";
		// Driver para ambiente Windows
		public static final String PARAM_SAFENET_WIN = "SAFENET_WIN";
		// Driver para ambiente Unix
		public static final String PARAM_SAFENET_LIN = "SAFENET_LIN";
		// Driver para MacOS
		public static final String PARAM_SAFENET_MAC = "SAFENET_MAC";
		// Driver para ambiente Windows
		public static final String PARAM_EPASS2003_WIN = "EPASS2003_WIN";
		// Driver para ambiente Unix
		public static final String PARAM_EPASS2003_LIN = "EPASS2003_LIN";
		// Driver para MacOS
		public static final String PARAM_EPASS2003_MAC = "EPASS2003_MAC";
		// Driver para ambiente Windows
		public static final String PARAM_EPASS3003_WIN = "EPASS3003_WIN";
		// Driver para ambiente Unix
		public static final String PARAM_EPASS3003_LIN = "EPASS3003_LIN";
		// Driver para MacOS
		public static final String PARAM_EPASS3003_MAC = "EPASS3003_MAC";
		// Driver para ambiente Windows
		public static final String PARAM_GEMALTO_WIN = "GEMALTO_WIN";
		// Driver para ambiente Unix
		public static final String PARAM_GEMALTO_LIN = "GEMALTO_LIN";
		
		/**
		 * Organisation image shown alongside the AGESIC image. Both use the width and height
		 * parameters below.
		 */
		public static final String PARAM_IMAGE_ORG = "IMAGE_ORG"; //imagen del organismo
		// Imagen de AGESIC
		public static final String PARAM_IMAGE_AGESIC = "IMAGE_AGESIC";
		// Especifica el ancho de la imagen
		public static final String PARAM_IMAGE_AGESIC_ORG_W = "IMAGE_AGESIC_ORG_W";
		// Especifica el alto de la imagen
		public static final String PARAM_IMAGE_AGESIC_ORG_H = "IMAGE_AGESIC_ORG_H";
		
		// Ruta de la librería PKCS#11 para drivers ambiente Windows
		public static final String PARAM_LIB_ACSCryptoMate_WIN = "LIB_ACSCRYPTOMATE_WIN";
		// Ruta de la librería PKCS#11 para drivers en en ambiente Unix
		public static final String PARAM_LIB_ACSCryptoMate_LIN = "LIB_ACSCRYPTOMATE_LIN";
		// Ruta de la librería PKCS#11 para drivers MacOS
		public static final String PARAM_LIB_ACSCryptoMate_MAC = "LIB_ACSCRYPTOMATE_MAC";
		// Driver para ambiente Windows
		public static final String PARAM_ACSCryptoMate_WIN = "ACSCRYPTOMATE_WIN";
		// Driver para ambiente Unix
		public static final String PARAM_ACSCryptoMate_LIN = "ACSCRYPTOMATE_LIN";
		// Driver para MacOS
		public static final String PARAM_ACSCryptoMate_MAC = "ACSCRYPTOMATE_MAC";

}
