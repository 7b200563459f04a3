/*
 * Drives the whole program through its Swing windows. Each test gets a fresh temporary working
 * folder, points SetEnv at it, clears shared static state and starts the program through
 * JPort.main. It then finds windows by title and components by type or button text, and presses
 * them. Modal dialogs are opened with invokeLater so the test thread is not blocked. Results are
 * checked in the files the program writes, the settings and the local index. Test programs are
 * real jars compiled at run time, and the online repository is a folder reached through a file URL
 * set as the server.
 */
package com.pelnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The main window and its Control Panel: each test starts the program in a new temporary folder, as
 * a user starts it, and finds and presses what it shows.
 */
public class JPortTest {
	@Rule
	public Timeout timeout = Timeout.seconds(30);
	/**
	 * Temporary working folder of the current test; SetEnv.currPath points here.
	 */
	File dir;
	/**
	 * Main window of the latest start, replaced by each restart.
	 */
	JPort win;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("jport").toFile();
		SetEnv.currPath = dir.getPath();
		// SetEnv keeps these statics for the whole JVM, so without this they would carry over from
		// the previous test.
		SetEnv.webpjp = new ArrayList<PJP>();
		SetEnv.needrestart.clear();
		restart();
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Disposing every window, dialogs included, ends the previous start; dispose does
				// not fire the closing event, so JPort's EXIT_ON_CLOSE does not end the JVM.
				for (Window w : Window.getWindows()) w.dispose();
			}
		});
	}

	void restart() throws Exception {
		close();
		// main creates the window with invokeLater, so the window is found by polling for its
		// title.
		JPort.main(new String[0]);
		win = (JPort) window("jPort");
	}

	AboutDialog openPanel() throws Exception {
		click(win, "Control Panel", true);
		// The Control Panel item opens a modal dialog, so it is pressed without waiting and the
		// dialog is then found by its title.
		return (AboutDialog) window("jPort Control Panel");
	}

	static Window window(String title) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				// Only dialogs and frames have titles; any other window never matches.
				String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) return w;
			}
			// Polls with no limit of its own; the class timeout ends a test whose window never
			// shows.
			Thread.sleep(50);
		}
	}

	/** The first component of the type under c, menus included; text, when given, is a button's. */
	static <T> T find(Component c, Class<T> type, String text) {
		// The cast to AbstractButton happens only when text is given, so text must be null for any
		// other type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
		// A JMenu's items are in its popup, not among its children, so getMenuComponents is used
		// to reach them.
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
		for (Component kid : kids) {
			T found = find(kid, type, text);
			if (found != null) return found;
		}
		return null;
	}

	/** Presses the button; one that opens a modal dialog without waiting for it. */
	static void click(Component c, String text, boolean opensDialog) throws Exception {
		final AbstractButton button = find(c, AbstractButton.class, text);
		Runnable press = new Runnable() {
			public void run() {
				button.doClick();
			}
		};
		// invokeAndWait would block this thread until the modal dialog closed, and only this
		// thread would close it.
		if (opensDialog) SwingUtilities.invokeLater(press);
		else SwingUtilities.invokeAndWait(press);
	}

	/** Waits for a message, presses its OK and returns its text. */
	static String message() throws Exception {
		Window w = window("Message");
		// The text is read from the JOptionPane before pressing OK disposes it.
		String text = String.valueOf(find(w, JOptionPane.class, null).getMessage());
		click(w, "OK", false);
		return text;
	}

	/**
	 * Polls until an item or button with that text exists in the main window, which is how an
	 * install shows up in the menu.
	 */
	void waitForMenu(String name) throws InterruptedException {
		while (find(win, AbstractButton.class, name) == null) Thread.sleep(50);
	}

	/** Writes folder/NAME.pjp: a zip holding NAME.jar, whose main class creates the file "ran" in its folder. */
	static File pjp(File folder, String name) throws Exception {
		File src = new File(Files.createTempDirectory("src").toFile(), "Main.java");
		// The program creates ran relative to its working directory, so finding it in
		// programs/NAME shows the menu started it there.
		Files.write(src.toPath(), "public class Main { public static void main(String[] a) throws Exception { new java.io.File(\"ran\").createNewFile(); } }".getBytes());
		// Compiles next to the source, where Main.class is read from below; this needs a JDK, not
		// only a JRE.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath());
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Main");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The manifest's Main-Class lets java -jar start the jar.
		try (JarOutputStream out = new JarOutputStream(jar, manifest)) {
			out.putNextEntry(new JarEntry("Main.class"));
			out.write(Files.readAllBytes(new File(src.getParent(), "Main.class").toPath()));
		}
		File file = new File(folder, name + ".pjp");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// The jar sits at the zip's top level, so unzipping puts it at programs/NAME/NAME.jar,
			// the path the menu starts.
			out.putNextEntry(new ZipEntry(name + ".jar"));
			out.write(jar.toByteArray());
		}
		return file;
	}

	@Test
	public void startOpensControlPanelWithItsPages() throws Exception {
		AboutDialog panel = openPanel();
		JTabbedPane tabs = find(panel, JTabbedPane.class, null);
		String[] titles = { "Settings", "About", "License", "System" };
		// The four pages must come in exactly this order.
		for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTitleAt(i));
		// pages load in the background
		while (!find(tabs.getComponentAt(1), JEditorPane.class, null).getText().contains("Portable Java Programs")) Thread.sleep(50);
		while (!find(tabs.getComponentAt(2), JEditorPane.class, null).getText().contains("free trial")) Thread.sleep(50);
		String system = find(tabs.getComponentAt(3), JEditorPane.class, null).getText();
		assertTrue(system.contains("Version: unknown"));
		// Takes the number between '@ ' and 'Mb'; e.g. a page with 'Memory available to Java - @
		// 256Mb' gives 256, which must be positive and at most twice the JVM's current total in
		// megabytes.
		long memory = Long.parseLong(system.replaceAll("(?s).*Memory available to Java - @ (\\d+)Mb.*", "$1"));
		assertTrue(memory > 0 && memory <= 2 * (Runtime.getRuntime().totalMemory() >> 20));
		click(panel, "Exit", false);
		assertFalse(panel.isShowing());
	}

	@Test
	public void lookAndFeelChoiceIsSavedAndUsedAtNextStart() throws Exception {
		AboutDialog panel = openPanel();
		final JComboBox<String> looks = win.getLooks();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Changed on the event thread, as a user would change it, which fires the listener
				// that saves the choice.
				looks.setSelectedItem("Nimbus");
			}
		});
		assertEquals("Nimbus", SetEnv.readFile(SetEnv.SETTINGS).getProperty("lookandfeel"));
		assertEquals("Restart needed", SetEnv.status.getText());
		assertTrue(SetEnv.status.timer.isRunning());
		click(panel, "Exit", false);
		restart();
		// The restarted main read the saved name and applied it.
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// Metal is set back so that later tests do not run under Nimbus.
		UIManager.setLookAndFeel(new MetalLookAndFeel());
	}

	@Test
	public void activateRefusesShortNamesAndAsksTheLicenceServer() throws Exception {
		// Points the server at the test folder, which holds no licence answer, so the check cannot
		// return a licence.
		SetEnv.settings.setProperty("server", dir.toURI().toString());
		AboutDialog panel = openPanel();
		// A one-letter name is refused with a message, and nothing is saved.
		login(panel, "a", "secret");
		assertTrue(message().contains("too short"));
		assertFalse(SetEnv.readFile(SetEnv.SETTINGS).containsKey("username"));
		// A valid name is saved together with the password; the loop polls for the password
		// because saving follows the login dialog.
		login(panel, "alice", "secret1");
		while (SetEnv.readFile(SetEnv.SETTINGS).getProperty("pass") == null) Thread.sleep(50);
		assertEquals("alice", SetEnv.readFile(SetEnv.SETTINGS).getProperty("username"));
		assertEquals("secret1", SetEnv.readFile(SetEnv.SETTINGS).getProperty("pass"));
		click(panel, "Exit", false);
		panel = openPanel();
		// With no licence from the server, the reopened panel still offers Activate and the status
		// asks for it.
		assertTrue(find(panel, AbstractButton.class, "Activate").isEnabled());
		assertEquals("Need to activate", SetEnv.status.getText());
	}

	private static void login(Window panel, String name, String pass) throws Exception {
		click(panel, "Activate", true);
		Window login = window("Login");
		find(login, JTextField.class, null).setText(name);
		find(login, JPasswordField.class, null).setText(pass);
		click(login, "Login", true);
	}

	@Test
	public void openPjpFileInstallsIt() throws Exception {
		AboutDialog panel = openPanel();
		for (String name : new String[] { "Alpha", "Beta" }) {
			click(panel, "Open PJP file", true);
			JFileChooser chooser = find(window("Open"), JFileChooser.class, null);
			// The chooser is given the file directly instead of having a name typed.
			chooser.setSelectedFile(pjp(dir, name));
			click(chooser, "Open", true);
			waitForMenu(name);
			assertTrue(new File(dir, "programs/" + name + "/" + name + ".jar").isFile());
		}
		// A program installed from a file on disk has no version, so its index entry is empty.
		assertEquals("", localIndex().getProperty("Alpha"));
		assertEquals("", localIndex().getProperty("Beta"));
	}

	@Test
	public void menuStartsAnInstalledProgram() throws Exception {
		// Installs without any dialog, then restarts so the menu is built from the new index.
		SetEnv.UnzipPJPfile(win, pjp(dir, "Alpha"));
		SetEnv.addToLocalIndex(new PJP("Alpha"));
		restart();
		click(win, "Alpha", false);
		while (!new File(dir, "programs/Alpha/ran").exists()) Thread.sleep(50);
	}

	@Test
	public void managerListsOnlineProgramsAndInstallsTheSelected() throws Exception {
		repository("Alpha=1.0\nBeta=2.0\n");
		AboutDialog panel = openPanel();
		click(panel, "PJP manager", true);
		Window manager = window("PJP manager");
		JList<?> list = find(manager, JList.class, null);
		// Entries are sorted by name and shown by PJP.toString as name, two spaces, version.
		assertEquals("Alpha  1.0", list.getModel().getElementAt(0).toString());
		assertEquals("Beta  2.0", list.getModel().getElementAt(1).toString());
		list.setSelectedIndex(1);
		// Install runs the download inside the click on the event thread, so the index is written
		// by the time invokeAndWait returns.
		click(manager, "Install", false);
		assertEquals("2.0", localIndex().getProperty("Beta"));
		// Only the selected program is installed.
		assertFalse(localIndex().containsKey("Alpha"));
		waitForMenu("Beta");
		click(manager, "Close", false);
	}

	@Test
	public void updateInstallsChangedVersionsOnly() throws Exception {
		repository("Alpha=1.0\nBeta=2.0\n");
		// Alpha 1.0 is installed first; the online index then raises both versions, but only Alpha
		// is installed locally, so one update is expected and Beta is not added.
		SetEnv.installOnline(win, new PJP("Alpha", "1.0"));
		restart();
		Files.write(new File(dir, "repo/index.properties").toPath(), "Alpha=1.1\nBeta=2.1\n".getBytes());
		AboutDialog panel = openPanel();
		click(panel, "PJP update", true);
		assertEquals("1 program(s) updated", message());
		assertEquals("1.1", localIndex().getProperty("Alpha"));
		assertFalse(localIndex().containsKey("Beta"));
		// A second run finds the local 1.1 equal to the online 1.1.
		click(panel, "PJP update", true);
		assertEquals("All programs are up to date", message());
	}

	@Test
	public void firstExecutionWithoutLicenceOnlyShowsTheTrialMessage() throws Exception {
		// On a first run with no licence, PJP update must only show the trial message: Alpha keeps
		// 1.0 and is never unpacked.
		repository("Alpha=1.1\n");
		SetEnv.addToLocalIndex(new PJP("Alpha", "1.0"));
		AboutDialog panel = openPanel();
		click(panel, "PJP update", true);
		assertTrue(message().contains("free trial"));
		// The pause gives any background update time to run before checking that none did.
		Thread.sleep(1000);
		assertEquals("1.0", localIndex().getProperty("Alpha"));
		assertFalse(new File(dir, "programs/Alpha").exists());
	}

	/** Serves dir/repo, holding the index given, Alpha.pjp and Beta.pjp, as the online repository. */
	private void repository(String index) throws Exception {
		File repo = new File(dir, "repo");
		repo.mkdir();
		Files.write(new File(repo, "index.properties").toPath(), index.getBytes());
		pjp(repo, "Alpha");
		pjp(repo, "Beta");
		// readWebIndex and installOnline append index.properties and NAME.pjp to the server, so a
		// file URL to this folder serves them straight from disk.
		SetEnv.settings.setProperty("server", repo.toURI().toString());
		// Saved so the setting survives a restart, which reloads the settings from disk.
		SetEnv.saveSettings();
	}

	private static Properties localIndex() {
		return SetEnv.readFile(SetEnv.INDEX);
	}
}
