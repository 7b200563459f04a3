package com.pelnetra;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

/**
 * The program's environment: working folder, settings, local and online indexes, status and licence.
 */
public class SetEnv {
	public static final String SETTINGS = "settings.properties";
	public static final String INDEX = "programs/index.properties";
	public static final String DEFAULT_SERVER = "http://localhost:8090/";

	/**
	 * Every file is resolved against currPath. Tests set it before loadSettings runs.
	 */
	public static String currPath = System.getProperty("user.dir");
	public static boolean firstExecution;
	public static Properties settings = new Properties();
	/**
	 * The whole list is replaced by a background thread and read from the event thread.
	 */
	public static volatile List<PJP> webpjp = new ArrayList<PJP>();
	public static List<String> needrestart = new ArrayList<String>();
	public static Color InfoColor = new Color(255, 200, 60);
	public static BlinkLabel status = new BlinkLabel();
	public static String BUILD_BY = "unknown", VERSION = "unknown", BUILD_DATE = "unknown";
	/**
	 * It is written by the thread of updateInThread. 0 means no licence or a failed check.
	 */
	private static volatile int licenseValid = 0;

	static {
		status.setOpaque(true);
	}

	/**
	 * Reads settings.properties from currPath; when it is missing, this is a first execution and it is written.
	 */
	public static void loadSettings() {
		// Existence is checked first because readFile gives an empty Properties for a missing
		// file, so it cannot tell the two apart.
		firstExecution = !new File(currPath, SETTINGS).exists();
		settings = readFile(SETTINGS);
		if (firstExecution) {
			// Only a first execution writes the server. Later, a missing key falls back to
			// DEFAULT_SERVER in getServer.
			settings.setProperty("server", DEFAULT_SERVER);
			saveSettings();
		}
	}

	public static void saveSettings() {
		writeFile(settings, SETTINGS);
	}

	public static Properties readFile(String name) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(currPath, name))) {
			p.load(in);
		} catch (IOException e) {
			// a missing file reads as empty
		}
		return p;
	}

	public static void writeFile(Properties p, String name) {
		File file = new File(currPath, name);
		// This creates programs/ for the index on first use.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		} catch (IOException e) {
			// A failed write is only printed, and the caller carries on.
			e.printStackTrace();
		}
	}

	public static void setStatusGood(String text) {
		status.setText(text);
		status.setBlinking(false);
	}

	public static void setStatusRestart() {
		setStatusActivate("Restart needed");
	}

	public static void setStatusActivate(String text) {
		status.setText(text);
		status.setBlinking(true);
	}

	/**
	 * Reads who built the jar, its version and build time from the jar's manifest; a run from classes keeps
	 * "unknown".
	 */
	public static void readManifest() {
		try (JarFile jar = new JarFile(new File(SetEnv.class.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
			// An attribute missing from the manifest sets its field to null, replacing "unknown".
			Attributes a = jar.getManifest().getMainAttributes();
			BUILD_BY = a.getValue("Built-By");
			VERSION = a.getValue("Implementation-Version");
			BUILD_DATE = a.getValue("Build-Time");
		} catch (Exception e) {
			// not run from a jar
		}
	}

	/**
	 * Unzips a .pjp file into programs/NAME under currPath, NAME being the file's name less ".pjp".
	 */
	public static void UnzipPJPfile(Component win, File file) {
		// Every ".pjp" in the name is removed, e.g. "Beta.pjp" gives programs/Beta.
		File dir = new File(currPath, "programs/" + file.getName().replace(".pjp", ""));
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) out.mkdirs();
				else {
					out.getParentFile().mkdirs();
					// The copy reads only the current entry from the stream. REPLACE_EXISTING lets
					// a reinstall overwrite files.
					Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			// The error is only shown to the user; no exception reaches the caller.
			JOptionPane.showMessageDialog(win, "Cannot read " + file + ": " + e);
		}
	}

	/**
	 * Adds the program to the local index, replacing one of the same name.
	 */
	public static void addToLocalIndex(PJP pjp) {
		Properties index = readFile(INDEX);
		// An unknown version is stored as "".
		index.setProperty(pjp.name, pjp.version);
		writeFile(index, INDEX);
	}

	public static String getServer() {
		return settings.getProperty("server", DEFAULT_SERVER);
	}

	/**
	 * Reads the online index into webpjp, sorted by name.
	 */
	public static List<PJP> readWebIndex() throws IOException {
		Properties index = new Properties();
		// Names are appended to the server address, so it must end with "/". file: URLs work as
		// well.
		try (InputStream in = new URL(getServer() + "index.properties").openStream()) {
			index.load(in);
		}
		List<PJP> list = new ArrayList<PJP>();
		for (String name : new TreeSet<String>(index.stringPropertyNames())) list.add(new PJP(name, index.getProperty(name)));
		// This is set before returning, so dialogs opened later reuse the list.
		webpjp = list;
		return list;
	}

	public static void readWebIndexThread() {
		new Thread() {
			public void run() {
				try {
					readWebIndex();
				} catch (IOException e) {
					System.err.println("Couldn't read the online index: " + e);
				}
			}
		}.start();
	}

	/**
	 * Downloads an online program and installs it with its online version.
	 */
	public static void installOnline(Component win, PJP pjp) throws IOException {
		// A fresh temporary folder keeps the file name NAME.pjp, which UnzipPJPfile turns into the
		// program's folder name.
		File file = new File(Files.createTempDirectory("pjp").toFile(), pjp.name + ".pjp");
		try (InputStream in = new URL(getServer() + pjp.name + ".pjp").openStream()) {
			Files.copy(in, file.toPath());
		}
		UnzipPJPfile(win, file);
		addToLocalIndex(pjp);
		// The file goes first, because a folder is only deleted when it is empty.
		file.delete();
		file.getParentFile().delete();
	}

	public static void setUsername(String name) {
		settings.setProperty("username", name);
		saveSettings();
	}

	public static void setPass(String pass) {
		settings.setProperty("pass", pass);
		saveSettings();
	}

	/**
	 * Asks the licence server; its number, or 0 on any failure.
	 */
	public static int fetchLicense() {
		// Both values are URL-encoded, so spaces or "&" cannot split the query. Missing values are
		// sent as empty.
		try (InputStream in = new URL(getServer() + "license?user=" + URLEncoder.encode(settings.getProperty("username", ""), "UTF-8")
				+ "&pass=" + URLEncoder.encode(settings.getProperty("pass", ""), "UTF-8")).openStream()) {
			// The body must be one integer; surrounding whitespace is trimmed, e.g. "0\n" gives 0.
			return Integer.parseInt(new String(in.readAllBytes(), "UTF-8").trim());
		} catch (Exception e) {
			// A network error or a body that is not a number gives 0.
			return 0;
		}
	}

	public static int getLicenseValid() {
		return licenseValid;
	}

	public static void setLicenseValid(int value) {
		licenseValid = value;
	}

	/**
	 * Asks the licence server again in the background when a user name is saved.
	 */
	public static void updateInThread() {
		new Thread() {
			public void run() {
				// Without a saved user name the server is not asked, and licenseValid keeps its
				// value.
				if (settings.getProperty("username", "").length() > 0) setLicenseValid(fetchLicense());
			}
		}.start();
	}
}
