package com.pelnetra;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

public class Util {
	/**
	 * Puts the dialog just right of the window, moved back as far as needed to stay on the screen.
	 */
	public static void rightWithin(Component win, Component dialog) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a screen 1920 wide, a window ending at 1800 and a dialog 300 wide give x =
		// min(1800, 1620) = 1620.
		int x = Math.min(win.getX() + win.getWidth(), screen.width - dialog.getWidth());
		int y = Math.min(win.getY(), screen.height - dialog.getHeight());
		// When the dialog is larger than the screen, its top-left corner is kept on the screen.
		dialog.setLocation(Math.max(0, x), Math.max(0, y));
	}
}
