/*
 * Sets up and finds PKCS#11 token providers for signing. It writes SunPKCS11 configuration files
 * under the JVM temp directory, picks each token model's native library path from configuration by
 * operating system, and loads a KeyStore either from a connected token or from a PKCS#12 file.
 * loadTokenKeyStore first walks the numbered eToken1.cfg, eToken2.cfg, ... files and registers a
 * provider for each; it then falls back to one fixed config file per model. The numbered files are
 * the ones createConfigFile writes for the model "Otro". Providers registered in
 * java.security.Security are process-wide state shared by loadTokenKeyStore, getActiveProvider and
 * getNumProviders.
 */
package uy.lormera.agesic.firma.cliente.store.pkcs11;

import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

import uy.lormera.agesic.firma.cliente.config.ConfigurationUtil;
import uy.lormera.agesic.firma.cliente.config.MessagesUtil;
import uy.lormera.agesic.firma.cliente.exception.DriverException;
import uy.lormera.agesic.firma.cliente.exception.StoreInvalidPasswordException;

public class PKCS11Util {
	
	/**
	 * msgUtil supplies the localized invalid-password text. cfgUtil supplies library paths by key
	 * in loadETokenLib and is passed to each PKCS11ConfigFile.
	 */
	MessagesUtil msgUtil;
	ConfigurationUtil cfgUtil;

	
	public PKCS11Util(ConfigurationUtil cfgUtil, MessagesUtil msgUtil) {
		this.msgUtil = msgUtil;
		this.cfgUtil = cfgUtil;
	}

	/**
	 * Each model test is a separate if, so one model string can write more than one file;
	 * "Gemalto" and "Cedula" both lead to gemalto.cfg. Only "Otro" is matched exactly. For a fixed
	 * model, an existing file is first renamed with a .bk suffix so the new file starts empty.
	 */
	public void createConfigFile(String path, String modelo, UserAgent userAgent)
			throws IOException {
		File f;
		String name;
		// A trailing separator is added if missing, so "/tmp" becomes "/tmp/" and plain
		// concatenation yields a path inside the directory.
		String tempDir = System.getProperty("java.io.tmpdir");
		String fileSeparator = System.getProperty("file.separator");
		if (!tempDir.endsWith(fileSeparator))
			tempDir = tempDir + fileSeparator;

		if (modelo.contains("Aladdin")) {
			String configFilePath = tempDir + "aladdin.cfg";
			f = new File(configFilePath);
			if (f.exists()) {
				f.renameTo(new File(tempDir + "aladdin.cfg" + ".bk"));
			}
			
			f.createNewFile();
			// SunPKCS11 registers a provider named "SunPKCS11-" plus this name, and the provider
			// lookups further down search by that exact name.
			name = ("aladdin");
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11
			writeFile(f, name, path, userAgent.getOperatingSystem().equals(
					OperatingSystem.WINDOWS_7), "2", userAgent);
		}
		
		if (modelo.contains("SafeNet")) {
			String configFilePath = tempDir + "safenet.cfg";
			f = new File(configFilePath);
			if (f.exists()) {
				f.renameTo(new File(tempDir + "safenet.cfg" + ".bk"));
			}
			f.createNewFile();
			name = ("safenet");
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11.
			writeFile(f, name, path, true, "6", userAgent);
		}

		
		if (modelo.contains("ePass2003")) {
			String configFilePath = tempDir + "epass2003.cfg";
			f = new File(configFilePath);
			if (f.exists()) {
				f.renameTo(new File(tempDir + "epass2003.cfg" + ".bk"));
			}
			f.createNewFile();
			name = ("epass2003");
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11.
			writeFile(f, name, path, false, "", userAgent);
		}
		
		if (modelo.contains("ePass3003Auto")) {
			String configFilePath = tempDir + "epass3003auto.cfg";
			f = new File(configFilePath);
			if (f.exists()) {
				f.renameTo(new File(tempDir + "epass3003auto.cfg" + ".bk"));
			}
			f.createNewFile();
			name = ("epass3003auto");
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11.
			writeFile(f, name, path, false, "", userAgent);
		}
		
		if (modelo.contains("Gemalto") || modelo.contains("Cedula")) {
			String configFilePath = tempDir + "gemalto.cfg";
			f = new File(configFilePath);
			if (f.exists()) {
				f.renameTo(new File(tempDir + "gemalto.cfg" + ".bk"));
			}
			f.createNewFile();
			name = ("gemalto");
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11.
			writeFile(f, name, path, false, "", userAgent);
		}

		if (modelo.contains("ACSCryptoMate") || modelo.contains("Abitab")) {
			String configFilePath = tempDir + "aCSCryptoMate.cfg";
			f = new File(configFilePath);
			if (f.exists()) {
				f.renameTo(new File(tempDir + "aCSCryptoMate.cfg" + ".bk"));
			}
			f.createNewFile();
			name = ("aCSCryptoMate");
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11.
			writeFile(f, name, path, false, "", userAgent);
		}
		
		// Finds the first unused index. If eToken1.cfg and eToken2.cfg exist, i goes 1, 2, 3 and
		// the loop stops with f = eToken3.cfg and name = eToken3. The scanners below stop at the
		// first missing index, so numbering must stay contiguous.
		if (modelo.equals("Otro")) {
			int i = 1;
			do {
				String configFilePath = tempDir + "eToken" + i + ".cfg";
				f = new File(configFilePath);
				name = "eToken" + i;
				i++;
			} while (f.exists());
			f.createNewFile();
			// Replace the backslash in path to double backslashes for it to be
			// saved in the cfg
			// file and properly resolved by PKCS#11.
			writeFile(f, name, path, false, "", userAgent);
		}
	}
		
	 // Returns the id of the first slot with a token present, or null if there is none
	 protected static Long slotInfo(String dllPkcs11) throws Exception{		 
		 System.out.println("slotInfo:"+dllPkcs11);
		 // Loads the native module through the internal PKCS11 wrapper. C_GetSlotList(true)
		 // returns only slots with a token present, so the loop returns the first such id on its
		 // first pass. An empty array gives null. Any failure propagates to writeFile, which
		 // catches it.
		 PKCS11 p11 = PKCS11.getInstance(dllPkcs11, "C_GetFunctionList",null, false);
		 System.out.println("slotInfo: PKCS11 CLASS TYPE:"+p11);
         long[] slots = p11.C_GetSlotList(true);
         System.out.println("*****SLOTS SIZE:"+slots.length);
         for (long sl : slots) {
         System.out.println("*****SLOT ID:"+sl);
         CK_SLOT_INFO info = p11.C_GetSlotInfo(sl);
         System.out.println("*****SLOT INFO:"+info.toString());
         return sl;
	     }
		return  null;
	 }
	

	 /**
	  * Writes "name = ..." and "library = ..." lines. A "slot= n" line is added only when slotInfo
	  * finds a slot with a token. Example on Linux: name = gemalto, library = /usr/lib/x.so, then
	  * slot= 0 if a token sits in slot 0.
	  */
	 void writeFile(File f, String name, String lib, boolean slot,
			String slotId, UserAgent userAgent) throws IOException {

		boolean isWindows = false;
		
		// os.name is consulted only when the user agent's OS group is UNKNOWN. Otherwise isWindows
		// stays false and the group test below decides on its own.
		if (userAgent.getOperatingSystem().getGroup().equals(
				OperatingSystem.UNKNOWN)) {
			/*
			 * Analyze system information
			 */
			String os = System.getProperty("os.name");
			if (os != null && os.toLowerCase().indexOf("win") >= 0)
				isWindows = true;
			 else 
				isWindows = false;
		}
			
		if ( isWindows || userAgent.getOperatingSystem().getGroup().equals(
				OperatingSystem.WINDOWS)) {
			// On Windows, backslashes are doubled and the path is quoted. For example, C:\a\b.dll
			// is written as "C:\\a\\b.dll".
			lib = lib.replace("\\", "\\\\");

			// Add double quotes around the library in the cfg file for windows
			// Examples: name = "aladdin"
			// library = "C:\Program Files (x86)\Aladdin\Common
			// Files\eToken\PKCS11\eTPKCS11.dll"
			lib = "\"" + lib + "\"";
		}
		
		BufferedWriter out = new BufferedWriter(new FileWriter(f));
		out.write("name = " + name);
		out.newLine();
		out.write("library = " + lib);
		out.newLine();
		// A failed probe is printed and leaves slotIdl null. The file is then written without a
		// slot line rather than aborted.
		Long slotIdl = null;
		try {
			slotIdl = slotInfo(lib);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (slotIdl!=null) {
			out.write("slot= " + slotIdl);
			out.newLine();
		}
		
		// Closing flushes the BufferedWriter. Without it, the lines written above could never
		// reach the file.
		out.close();
	}

	
	/**
	 * Returns the configured library path for the first model substring that matches, checked in a
	 * fixed order. Windows is tried first, then Linux, and any other system falls to the Mac keys.
	 * A model that matches none of the substrings, such as one containing only "Cedula" or
	 * "Abitab", ends with "".
	 */
	public String loadETokenLib(String model, UserAgent userAgent) {

		boolean isWindows = false;
		boolean isLinux = false;
		// Only when the user agent's group is UNKNOWN is os.name used to set the flags. Otherwise
		// the user agent's group alone picks the keys below.
		if (userAgent.getOperatingSystem().getGroup().equals(
				OperatingSystem.UNKNOWN)) {

			/*
			 * Analyze system information
			 */
			String os = System.getProperty("os.name");
			if (os != null && os.toLowerCase().indexOf("win") >= 0)
				isWindows = true;
			else
				isWindows = false;

			// An os.name containing "nix" or "nux" sets isLinux. A Windows name matches none of
			// these tests, so the two flags are never both true.
			if (os != null && os.toLowerCase().indexOf("nix") >= 0
					|| os.toLowerCase().indexOf("nux") >= 0
					|| os.toLowerCase().indexOf("aix") > 0)
				isLinux = true;
			else
				isLinux = false;			
		}

		// Windows
		if (isWindows || userAgent.getOperatingSystem().getGroup().equals(
				OperatingSystem.WINDOWS)) {
			
			if (model.contains("Aladdin"))
				return cfgUtil.getValue("LIB_ALADDIN_WIN");
			else if (model.contains("SafeNet"))
				return cfgUtil.getValue("LIB_SAFENET_WIN");
			else if (model.contains("ePass2003"))
				return cfgUtil.getValue("LIB_EPASS2003_WIN");
			else if (model.contains("ePass3003Auto"))
				return cfgUtil.getValue("LIB_EPASS3003_WIN");
            else if (model.contains("Gemalto"))
                return cfgUtil.getValue("LIB_GEMALTO_WIN");
            else if (model.contains("ACSCryptoMate"))
                return cfgUtil.getValue("LIB_ACSCRYPTOMATE_WIN");
		}

		
		// Linux
		if( isLinux || userAgent.getOperatingSystem().getGroup().equals(OperatingSystem.LINUX)) {
			
			if (model.contains("Aladdin"))
				return cfgUtil.getValue("LIB_ALADDIN_LIN");
			else if (model.contains("SafeNet"))
				return cfgUtil.getValue("LIB_SAFENET_LIN");
			else if (model.contains("ePass2003"))
				return cfgUtil.getValue("LIB_EPASS2003_LIN");
			else if (model.contains("ePass3003Auto"))
				return cfgUtil.getValue("LIB_EPASS3003_LIN");
            else if (model.contains("Gemalto"))
                return cfgUtil.getValue("LIB_GEMALTO_LIN");
            else if (model.contains("ACSCryptoMate"))
                return cfgUtil.getValue("LIB_ACSCRYPTOMATE_LIN");
		}
		
		// MAC OS X
		if (model.contains("Aladdin"))
			return cfgUtil.getValue("LIB_ALADDIN_MAC");
		else if (model.contains("SafeNet"))
			return cfgUtil.getValue("LIB_SAFENET_MAC");
		else if (model.contains("ePass2003"))
			return cfgUtil.getValue("LIB_EPASS2003_MAC");
		else if (model.contains("ePass3003Auto"))
			return cfgUtil.getValue("LIB_EPASS3003_MAC");
        else if (model.contains("Gemalto"))
            return cfgUtil.getValue("LIB_GEMALTO_MAC");
        else if (model.contains("ACSCryptoMate"))
            return cfgUtil.getValue("LIB_ACSCRYPTOMATE_MAC");

		// An empty string means no key matched for this model. Callers get no exception.
		return "";
	}

	/**
	 * handle leaves every callback untouched, so any prompt passed to it receives no answer.
	 */
	class MyCallbackHandler implements CallbackHandler {

		public void handle(Callback[] callbacks) throws IOException,
				UnsupportedCallbackException {
		}
	}

	/**
	 * activeProvider "" accepts any provider; otherwise only the provider with exactly that name
	 * is used to open the keystore. A wrong PIN becomes StoreInvalidPasswordException.
	 * DriverException is thrown when no model is installed or none is connected. Other load
	 * failures are printed, and null is returned.
	 */
	public KeyStore loadTokenKeyStore(String ksPass, UserAgent userAgent, String activeProvider) throws Exception {
		SunPKCS11 sunPKCSAladdin = null, sunPKCSSafenet = null, sunPKCSEpass2003 = null, sunPKCSEpass3003auto = null, sunPKCSGemalto = null, sunPKCS11eToken = null, sunPKCSACSCryptoMate = null;
		int numProviders = 0;

		String tempDir = System.getProperty("java.io.tmpdir");
		String fileSeparator = System.getProperty("file.separator");
		if (!tempDir.endsWith(fileSeparator))
			tempDir = tempDir + fileSeparator;
		
		boolean hayMod = false;
		int i = 1;

		System.out.println("ACtive provider " + activeProvider);

		File eTokenConf;
		do {
			String name = "eToken" + i;
			String configFilePath = tempDir + name + ".cfg";
			eTokenConf = new File(configFilePath);
			if (eTokenConf.exists()) {
				// The provider is removed first, so the getProvider check below normally sees
				// null. A fresh provider is then built from the current file contents.
				Security.removeProvider("SunPKCS11-" + name);
				if (Security.getProvider("SunPKCS11-" + name) != null){
					sunPKCS11eToken = (SunPKCS11) Security.getProvider("SunPKCS11-" + name);
					
                    }else{
                        String path = null;
                        try {
                            // The canonical path is preferred. If resolving it throws, the path as
                            // given is used.
                            path = eTokenConf.getCanonicalPath();
                        }
                        catch (Exception w){
                            path = eTokenConf.getPath();
                        }

                        try{
                        // configure reads the file and loads the native library. A
                        // ProviderException leaves sunPKCS11eToken null, so this file contributes
                        // no provider.
                        sunPKCS11eToken = (SunPKCS11) new SunPKCS11().configure(path);
                        Security.addProvider(sunPKCS11eToken);
                        }catch(ProviderException pe){
                            sunPKCS11eToken = null;
                        	pe.printStackTrace();
                        }
                    }
				if(sunPKCS11eToken != null){
				    hayMod = true;

				        Provider prov = Security.getProvider("SunPKCS11-" + name);
				        System.out.println("prov " + name + ": "
                        + prov);
				        numProviders++;
										
						// Module has no slots, either there is no reader connected, or
						// the reader does not have any token
						if (!prov.getServices().isEmpty()) {
							System.out.println("conectado");
							KeyStore keyStore = null;
							try {
                                if (activeProvider.equals(prov.getName())
                                        || activeProvider.equals("")){
                                    keyStore = KeyStore.getInstance("PKCS11",
                                            prov);

                                    // For a PKCS11 keystore the stream is null and the password is
                                    // the token PIN, which login checks.
                                    keyStore.load(null, ksPass.toCharArray());
                                }
                            } catch (Exception ioEx) {
                                // A wrong PIN surfaces as an exception whose cause is
                                // UnrecoverableKeyException or FailedLoginException. Any other
                                // failure is only printed, and keyStore stays null.
                                if (ioEx.getCause() instanceof UnrecoverableKeyException
                                        || ioEx.getCause() instanceof FailedLoginException)
                                    throw new StoreInvalidPasswordException(
                                            msgUtil.getValue("MSG_CONTRASENIA_INVALIDA"));
                                else
                                    ioEx.printStackTrace();
                            }
							return keyStore;
						}
				    }
				}
			// The loop continues while the current file existed. The first missing index ends the
			// scan, even if higher numbers exist.
			i++;

		} while (eTokenConf.exists());

		System.out.println("REMOVE PROVIDER");

		// Drops the fixed-model providers so the PKCS11ConfigFile calls below can register fresh
		// ones from freshly written files.
		Security.removeProvider("SunPKCS11-aladdin");
		Security.removeProvider("SunPKCS11-safenet");
		Security.removeProvider("SunPKCS11-epass2003");
		Security.removeProvider("SunPKCS11-epass3003");
		Security.removeProvider("SunPKCS11-gemalto");		
		Security.removeProvider("SunPKCS11-aCSCryptoMate");	
		
		System.out.println("REMOVE PROVIDER");
		
		// A null result is treated as "model not installed". The null checks in the following
		// blocks depend on that.
		PKCS11ConfigFile f = new PKCS11ConfigFile(cfgUtil);
		String configFilePath = tempDir + "aladdin.cfg";
		System.out.println("configFilePath:"+configFilePath);
		sunPKCSAladdin = f.createConfigFile(configFilePath, "aladdin", userAgent);

		f = new PKCS11ConfigFile(cfgUtil);
		configFilePath = tempDir + "safenet.cfg";
		System.out.println("configFilePath:"+configFilePath);
		 sunPKCSSafenet = f.createConfigFile(configFilePath, "safenet",
		 userAgent);

		f = new PKCS11ConfigFile(cfgUtil);
		configFilePath = tempDir + "epass2003.cfg";
		System.out.println("configFilePath:"+configFilePath);
		 sunPKCSEpass2003 = f.createConfigFile(configFilePath, "epass2003",
		 userAgent);

		f = new PKCS11ConfigFile(cfgUtil);
		configFilePath = tempDir + "epass3003.cfg";
		System.out.println("configFilePath:"+configFilePath);
		 sunPKCSEpass3003auto = f.createConfigFile(configFilePath,
		 "epass3003",
		 userAgent);
		
		f = new PKCS11ConfigFile(cfgUtil);
        configFilePath = tempDir + "gemalto.cfg";
        System.out.println("configFilePath:"+configFilePath);
        sunPKCSGemalto = f.createConfigFile(configFilePath, "gemalto", userAgent);

		f = new PKCS11ConfigFile(cfgUtil);
        configFilePath = tempDir + "aCSCryptoMate.cfg";
        System.out.println("configFilePath:"+configFilePath);
		 sunPKCSACSCryptoMate = f.createConfigFile(configFilePath,
                 "aCSCryptoMate",
		 userAgent);
		
		
		// Fails only when neither a numbered provider nor any fixed-model provider was created.
		if (!hayMod && 
				sunPKCSAladdin == null && 
				sunPKCSSafenet == null && 
				sunPKCSEpass2003 == null && 
				sunPKCSEpass3003auto == null && 
				sunPKCSGemalto == null && 
                sunPKCSACSCryptoMate == null)
			throw new DriverException(
					"No se han encontrado modelos instalados de eToken");
		KeyStore keyStore = null;
		Provider prov = null;
		Provider provConect = null;
		
		
		// Each matching block overwrites provConect, so the last connected provider in this order
		// wins. If the first two models both have services, the second one's provider is used.
		if (sunPKCSAladdin != null) {
			prov = Security.getProvider("SunPKCS11-aladdin");
			System.out.println("prov aladdin: " + prov+"-"+prov.getServices().isEmpty());
			if (prov != null && (activeProvider.equals(prov.getName()) || activeProvider.equals(""))
					&& !prov.getServices().isEmpty())
				provConect = prov;
		}
		
		if (sunPKCSSafenet != null) {
			prov = Security.getProvider("SunPKCS11-safenet");
			System.out.println("prov safenet: " + prov+"-"+prov.getServices().isEmpty());
			if (prov != null && (activeProvider.equals(prov.getName()) || activeProvider.equals(""))
					&& !prov.getServices().isEmpty())
				provConect = prov;
		}
		if (sunPKCSEpass2003 != null) {
			prov = Security.getProvider("SunPKCS11-epass2003");
			if (prov != null && (activeProvider.equals(prov.getName()) || activeProvider.equals(""))){
				System.out.println("prov epass2003: " + prov+"-"+prov.getServices().isEmpty());
				if (!prov.getServices().isEmpty())
					provConect = prov;	
			}
		}
		if (sunPKCSEpass3003auto != null) {
			prov = Security.getProvider("SunPKCS11-epass3003");
			if (prov != null && (activeProvider.equals(prov.getName()) || activeProvider.equals(""))){
				System.out.println("prov epass3003: " + prov+"-"+prov.getServices().isEmpty());
				if (!prov.getServices().isEmpty())
					provConect = prov;	
			}
		}
		
		
		if (sunPKCSGemalto != null) {
			prov = Security.getProvider("SunPKCS11-gemalto");
			if (prov != null && (activeProvider.equals(prov.getName()) || activeProvider.equals("")) ){
				System.out.println("prov gemalto: " + prov+"-"+prov.getServices().isEmpty());
				if (!prov.getServices().isEmpty())
					provConect = prov;	
			}
		}
		
		if (sunPKCSACSCryptoMate != null) {
			prov = Security.getProvider("SunPKCS11-aCSCryptoMate");
			if (prov != null && (activeProvider.equals(prov.getName()) || activeProvider.equals(""))){
				System.out.println("prov aCSCryptoMate: " + prov+"-"+prov.getServices().isEmpty());
				if (!prov.getServices().isEmpty())
					provConect = prov;
			}
		}
		
		// Providers may exist while none has services, meaning no reader or token is connected.
		if (provConect == null) {
			throw new DriverException(
					"No se han encontrado modelos conectados de eToken");
		}

		try {
			// Same PIN handling as in the numbered loop: a wrong PIN throws, and any other failure
			// returns null.
			keyStore = KeyStore.getInstance("PKCS11", provConect);
			keyStore.load(null, ksPass.toCharArray());
		} catch (Exception ioEx) {
			if (ioEx.getCause() instanceof UnrecoverableKeyException
					|| ioEx.getCause() instanceof FailedLoginException)
				throw new StoreInvalidPasswordException(
						msgUtil.getValue("MSG_CONTRASENIA_INVALIDA"));
			else
				ioEx.printStackTrace();
		}
			
		return keyStore;
	}

	/**
	 * The file must exist, or FileInputStream throws. A wrong password makes load throw, and that
	 * exception propagates to the caller.
	 */
	public KeyStore loadPKCS12KeyStore(String ksPass, String pathKeystore)
			throws Exception {
		File f = new File(pathKeystore);
		InputStream inStream = new FileInputStream(f);
		KeyStore keyStorePKCS12 = KeyStore.getInstance("PKCS12");
		keyStorePKCS12.load(inStream, ksPass.toCharArray());
		return keyStorePKCS12;
	}

	/**
	 * Reads only providers already registered and registers none. The result is the last provider
	 * with services, numbered ones first, then the fixed models in order; null if none has
	 * services.
	 */
	public Provider getActiveProvider() {
		String tempDir = System.getProperty("java.io.tmpdir");
		String fileSeparator = System.getProperty("file.separator");
		if (!tempDir.endsWith(fileSeparator))
			tempDir = tempDir + fileSeparator;

		int i = 1;

		Provider provConect = null;
		File eTokenConf;
		do {
			String name = "eToken" + i;
			String configFilePath = tempDir + name + ".cfg";

			eTokenConf = new File(configFilePath);

			if (eTokenConf.exists()) {

				if (Security.getProvider("SunPKCS11-" + name) != null) {
					Provider prov = Security
							.getProvider("SunPKCS11-" + name);
					if (!prov.getServices().isEmpty())
						provConect = prov;
				}
				// i advances only while files exist. The do-while condition then ends the loop at
				// the first missing file.
				i++;
			}
		} while (eTokenConf.exists());

		if (Security.getProvider("SunPKCS11-aladdin") != null) {
			Provider prov = Security.getProvider("SunPKCS11-aladdin");
			if (!prov.getServices().isEmpty())
				provConect = prov;
		}

		if (Security.getProvider("SunPKCS11-safenet") != null) {
			Provider prov = Security.getProvider("SunPKCS11-safenet");
			if (!prov.getServices().isEmpty())
				provConect = prov;
		}

		if (Security.getProvider("SunPKCS11-epass2003") != null) {
			Provider prov = Security.getProvider("SunPKCS11-epass2003");
			if (!prov.getServices().isEmpty())
				provConect = prov;
		}

		if (Security.getProvider("SunPKCS11-epass3003auto") != null) {
			Provider prov = Security.getProvider("SunPKCS11-epass3003auto");
			if (!prov.getServices().isEmpty())
				provConect = prov;
		}
		
		
		if (Security.getProvider("SunPKCS11-gemalto") != null) {
			Provider prov = Security.getProvider("SunPKCS11-gemalto");
			if (!prov.getServices().isEmpty())
				provConect = prov;
		}
		
		if (Security.getProvider("SunPKCS11-gemalto") != null) {
			Provider prov = Security.getProvider("SunPKCS11-gemalto");
			if (!prov.getServices().isEmpty())
				provConect = prov;
		}
        if (Security.getProvider("SunPKCS11-aCSCryptoMate") != null) {
            Provider prov = Security.getProvider("SunPKCS11-aCSCryptoMate");
            if (!prov.getServices().isEmpty())
                provConect = prov;
        }

		return provConect;
	}

	/**
	 * Counts registered providers with non-empty services, numbered ones first and then the
	 * fixed-model names checked below. For example, one connected numbered token plus one
	 * connected fixed-model token gives 2.
	 */
	public int getNumProviders() {
		int activeProviders = 0;

		String tempDir = System.getProperty("java.io.tmpdir");
		String fileSeparator = System.getProperty("file.separator");
		if (!tempDir.endsWith(fileSeparator))
			tempDir = tempDir + fileSeparator;

		int i = 1;

		Provider prov = null;
		File eTokenConf;
		do {
			String name = "eToken" + i;
			String configFilePath = tempDir + name + ".cfg";

			eTokenConf = new File(configFilePath);

			if (eTokenConf.exists()) {

				if (Security.getProvider("SunPKCS11-" + name) != null) {
					prov = Security.getProvider("SunPKCS11-" + name);
					if (!prov.getServices().isEmpty())
						activeProviders++;
				}
				i++;
			}
		} while (eTokenConf.exists());

		if (Security.getProvider("SunPKCS11-aladdin") != null) {
			prov = Security.getProvider("SunPKCS11-aladdin");
			if (!prov.getServices().isEmpty())
				activeProviders++;
		}

		if (Security.getProvider("SunPKCS11-safenet") != null) {
			prov = Security.getProvider("SunPKCS11-safenet");
			if (!prov.getServices().isEmpty())
				activeProviders++;
		}

		if (Security.getProvider("SunPKCS11-epass2003") != null) {
			prov = Security.getProvider("SunPKCS11-epass2003");
			if (!prov.getServices().isEmpty())
				activeProviders++;
		}

		if (Security.getProvider("SunPKCS11-epass3003auto") != null) {
			prov = Security.getProvider("SunPKCS11-epass3003auto");
			if (!prov.getServices().isEmpty())
				activeProviders++;
		}
        if (Security.getProvider("SunPKCS11-aCSCryptoMate") != null) {
            prov = Security.getProvider("SunPKCS11-aCSCryptoMate");
            if (!prov.getServices().isEmpty())
                activeProviders++;
        }
		return activeProviders;
	}

	
	/**
	 * Método que busca un archivo de configuración con el nombre dado en las
	 * raíces del sistema de archivos
	 * 
	 * @param nombre nombre exacto del archivo buscado
	 * @return el primer archivo encontrado, o null si no hay ninguno
	 */
	public File buscarArchivoConfiguracion(String nombre) {
		// Only the top level of each root is listed, not its subdirectories. The first root with a
		// match wins, and null is returned when none has a match or listRoots returns null.
		File[] roots = File.listRoots();
		File etokenConfig = null;

		if (roots != null) {
			File[] files = null;
			FilenameFilter filter = new SofisFilenameFilter(nombre);
			for (int i = 0; i < roots.length && (etokenConfig == null); i++) {
				// listFiles returns null when a root cannot be read. Such a root is skipped.
				files = roots[i].listFiles(filter);
				if (files != null && files.length > 0)
					etokenConfig = files[0];
			}
		}

		return etokenConfig;
	}

	/**
	 * Clase privada que permite filtrar archivos a través de su nombre
	 */
	private class SofisFilenameFilter implements FilenameFilter {

		/**
		 * A null name leaves this field null, and accept then rejects every file.
		 */
		String nombre = null;

		public SofisFilenameFilter(String nombre) {
			if (nombre != null) {
				this.nombre = nombre;
			}

		}

		/**
		 * Acepta sólo archivos cuyo nombre coincide exactamente con el buscado
		 */
		 public boolean accept(File dir, String name) {
	            // The match is exact and case-sensitive, so "Gemalto.cfg" does not match
	            // "gemalto.cfg".
	            return nombre != null && nombre.equals(name);
	        }
	    }
	    
	 
	    /**
	     * Standalone check that prints whether the library file exists. It then registers a
	     * provider from a fixed config path unless one with that name is already registered.
	     */
	    public static void main(String[] args){
	    	try{
	    	String aCSCryptoMateConf = "C:\\Users\\usuario\\AppData\\Local\\Temp\\gemalto.cfg";
	    	File f;
	    	f = new File("C:\\Program Files\\Advanced Card Systems Ltd\\ACOS5-CryptoMate Admin Client Kit\\Middleware\\x86\\PKCS\\acospkcs11.dll");
	    	System.out.println("f.e" +f.exists());
            SunPKCS11 sunPKCS11ACSCryptoMate = null;
	    	
            
        	if (aCSCryptoMateConf.length()!=0) {
        	
        		 if (Security.getProvider("SunPKCS11-aCSCryptoMate")
                         == null){
                             String path = null;
                             try {
                                 path = aCSCryptoMateConf;
                             }
                             catch (Exception w){
                                 path = aCSCryptoMateConf;
                             }

                             try{
                             // A ProviderException here is printed, and the provider stays
                             // unregistered.
                             sunPKCS11ACSCryptoMate = (SunPKCS11) new SunPKCS11().configure(path);
                             Security.addProvider(sunPKCS11ACSCryptoMate);
                             }catch(ProviderException pe){
                            	 sunPKCS11ACSCryptoMate = null;
                             	pe.printStackTrace();
                             }
                         }else{                   
                        	 // A provider already registered under this name is reused instead of
                        	 // being configured again.
                        	 sunPKCS11ACSCryptoMate = (SunPKCS11) Security.getProvider("SunPKCS11-aCSCryptoMate");
                         }                 	 
  

        	}
	    	
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    }
	}
