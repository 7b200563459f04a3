/*
 * Compares the online index with the local one, reinstalls each locally installed program whose
 * online version differs and reports how many were updated; programs that are only online are not
 * installed.
 */
package com.pelnetra;

import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Installs every installed program whose online version differs from the local index's.
 */
public class UpdateService {
	private final JPort win;

	public UpdateService(JPort win, boolean flag) {
		this.win = win;
	}

	public void StartUpdate(boolean flag) {
		try {
			Properties local = SetEnv.readFile(SetEnv.INDEX);
			int updated = 0;
			for (PJP pjp : SetEnv.readWebIndex()) {
				// Only names already in the local index count; e.g. local Alpha=1.0 against online
				// Alpha=1.1 and Beta=2.1 updates Alpha alone.
				if (local.containsKey(pjp.name) && !pjp.version.equals(local.getProperty(pjp.name))) {
					SetEnv.installOnline(win, pjp);
					updated++;
				}
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					win.refreshMenu();
				}
			});
			JOptionPane.showMessageDialog(win, updated == 0 ? "All programs are up to date" : updated + " program(s) updated");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(win, "Update failed: " + e);
		}
	}
}
