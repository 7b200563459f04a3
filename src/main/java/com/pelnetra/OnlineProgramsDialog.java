/*
 * Shows the online programs in a modal list and installs the chosen one. It takes the list from
 * SetEnv.webpjp when a background read has already filled it and reads the online index itself
 * otherwise. Because the dialog is modal, the constructor's setVisible call blocks until it is
 * closed.
 */
package com.pelnetra;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * PJP manager: lists the online programs with their versions and installs the selected one.
 */
public class OnlineProgramsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public OnlineProgramsDialog(final JPort win) {
		super(win, "PJP manager", true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		List<PJP> online = SetEnv.webpjp;
		// An empty cached list triggers a fresh read; if that fails, the message is shown and the
		// dialog still opens with an empty list.
		if (online.size() == 0) try {
			online = SetEnv.readWebIndex();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(win, "Cannot read the online index: " + e);
		}
		final JList<PJP> list = new JList<PJP>(online.toArray(new PJP[0]));
		JButton install = new JButton("Install");
		install.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PJP pjp = list.getSelectedValue();
				// Pressing Install with nothing selected does nothing.
				if (pjp == null) return;
				try {
					SetEnv.installOnline(win, pjp);
					// After a successful install, the main window's Programs menu is rebuilt so
					// the new program can be started at once.
					win.refreshMenu();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(win, "Cannot install " + pjp.name + ": " + ex);
				}
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(install);
		buttons.add(close);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(300, 250);
		// Comes after setSize, since rightWithin uses the dialog's width and height to keep it on
		// the screen.
		Util.rightWithin(win, this);
		setVisible(true);
	}
}
