/*
 * Draws a 2-pixel rounded red line border whose colour a Swing timer toggles every 300 ms between
 * red and the button background while blinking is on. setBlinking starts or stops the timer, and
 * each tick of the inner listener writes the inherited lineColor, which takes effect when the
 * border is next painted.
 */
package com.pelnetra;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * A LineBorder that can blink
 */
public class BlinkBorder extends LineBorder {
	private static final long serialVersionUID = 1L;
	
	private static final int BLINKING_RATE = 300;

	protected boolean blinkingOn = true;
	
	final private Color blinkColor = new Color(245, 70, 70); 
	private final Color defaultBackground = UIManager.getColor("Button.background");

	/**
	 * With no initial delay set in the constructor, the first colour change happens as soon as the
	 * timer starts.
	 */
	public Timer timer = new Timer(BLINKING_RATE, new TimerListener());

	public BlinkBorder() {
		super(new Color(245, 70, 70), 2, true);
		timer.setInitialDelay(0);
		timer.setRepeats(true);
	}

	/**
	 * The listener's count is not reset, so restarting continues the alternation where it stopped.
	 */
	public void setBlinking(boolean flag) {
		blinkingOn = flag;
		if (flag) timer.start();
		else {
			timer.stop();
			blinkingOn = false;
		}
	}

	public boolean getBlinking() {
		return blinkingOn;
	}

	public class TimerListener implements ActionListener {
		int counter = 1;
		final private Color blinkColor = new Color(245, 70, 70); 
		private final Color defaultBackground = UIManager.getColor("Button.background");
		
		public void actionPerformed(ActionEvent evt) {
			// Even counts show blinkColor and odd counts the default background.
			lineColor = (counter++ % 2) == 0 ? blinkColor : defaultBackground;
		}
	}
}
