/*
 * Builds the main window on the event thread after main has loaded the saved settings and applied
 * the saved look and feel, so a choice made in the combo box only takes effect at the next start.
 * The Programs menu is filled from the local index under the working folder, and refreshMenu
 * rebuilds it after an install. Each item starts that program's jar in its own folder with the
 * running Java. The combo box is built here but handed out through getLooks, and choosing an entry
 * saves the setting, adds it to SetEnv's restart list and makes the status blink.
 */
package com.pelnetra;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main window: its menu starts the installed programs and opens the Control Panel.
 */
public class JPort extends JFrame {
	private static final long serialVersionUID = 1L;
	public String lookandfeel;
	private JComboBox<String> looks = new JComboBox<String>();
	private JMenu programs = new JMenu("Programs");

	public JPort() {
		super("jPort");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			looks.addItem(info.getName());
			// The entry whose class matches the look and feel active now becomes the preselected
			// one; if none matches, lookandfeel stays null.
			if (info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName())) lookandfeel = info.getName();
		}
		// Done before the listener is added, so this preselection neither saves a setting nor asks
		// for a restart.
		looks.setSelectedItem(lookandfeel);
		// Applied at the next start.
		looks.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A change of selection also fires a DESELECTED event for the old item; only the
				// newly chosen item is saved.
				if (e.getStateChange() != ItemEvent.SELECTED) return;
				String name = (String) e.getItem();
				SetEnv.settings.setProperty("lookandfeel", name);
				SetEnv.saveSettings();
				SetEnv.needrestart.add(name);
				SetEnv.setStatusRestart();
			}
		});
		JMenu menu = new JMenu("jPort");
		JMenuItem panel = new JMenuItem("Control Panel");
		panel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(JPort.this);
			}
		});
		menu.add(panel);
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		bar.add(programs);
		setJMenuBar(bar);
		getContentPane().add(new JLabel("Portable Java Programs", SwingConstants.CENTER));
		refreshMenu();
		setSize(320, 200);
		setVisible(true);
	}

	public JComboBox<String> getLooks() {
		return looks;
	}

	/**
	 * Rebuilds the programs menu from the local index.
	 */
	public void refreshMenu() {
		programs.removeAll();
		// The TreeSet sorts the names, so the menu is alphabetical whatever order the file holds;
		// a missing index reads as empty and leaves the menu empty.
		for (final String name : new TreeSet<String>(SetEnv.readFile(SetEnv.INDEX).stringPropertyNames())) {
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Runs bin/java of the JRE running this window with -jar NAME.jar in
						// programs/NAME, the folder UnzipPJPfile fills; inheritIO sends the
						// child's output to this console, and the process is not waited for.
						new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", name + ".jar")
								.directory(new File(SetEnv.currPath, "programs/" + name)).inheritIO().start();
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(JPort.this, "Cannot start " + name + ": " + ex);
					}
				}
			});
			programs.add(item);
		}
	}

	public static void main(String[] args) {
		// Settings must be loaded before the loop reads the saved look and feel name; with no name
		// saved, the default look stays.
		SetEnv.loadSettings();
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (info.getName().equals(SetEnv.settings.getProperty("lookandfeel"))) try {
				UIManager.setLookAndFeel(info.getClassName());
			} catch (Exception e) {
				System.err.println("Couldn't set look and feel: " + e);
			}
		}
		// The status label is a static created before the look and feel changed, so it is switched
		// to the new one by hand.
		SwingUtilities.updateComponentTreeUI(SetEnv.status);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new JPort();
			}
		});
	}
}
