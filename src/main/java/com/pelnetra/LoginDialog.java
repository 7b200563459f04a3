/*
 * A modal login dialog: the caller's setVisible(true) blocks until Login or Cancel disposes it,
 * and then isSucceeded tells which one was pressed and the getters read the two fields.
 */
package com.pelnetra;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the account's user name and password; the caller shows it.
 */
public class LoginDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTextField username = new JTextField(15);
	private JPasswordField password = new JPasswordField(15);
	/**
	 * Set only by the Login button; Cancel or closing the window leaves it false.
	 */
	private boolean succeeded;

	public LoginDialog(Frame parent) {
		super(parent, "Login", true);
		JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(new JLabel("Username: "));
		fields.add(username);
		fields.add(new JLabel("Password: "));
		fields.add(password);
		JButton login = new JButton("Login");
		login.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				succeeded = true;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(login);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in either field presses Login.
		getRootPane().setDefaultButton(login);
		pack();
		setLocationRelativeTo(parent);
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public String getUsername() {
		return username.getText();
	}

	public String getPass() {
		// The password field hands out a char array, turned into a String here for the caller.
		return new String(password.getPassword());
	}
}
