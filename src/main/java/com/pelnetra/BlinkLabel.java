package com.pelnetra;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A JLabel that can blink
 */
public class BlinkLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	private static final int BLINKING_RATE = 300; 
	private boolean blinkingOn = true;

	/**
	 * One timer is used for the label's whole life; its count is reset when a cycle ends.
	 */
	public Timer timer = new Timer(BLINKING_RATE, new TimerListener());

	public BlinkLabel() {
		timer.setInitialDelay(0);
		timer.setRepeats(true);
	}

	public BlinkLabel(String text) {
		super(text);
		timer.setInitialDelay(0);
		timer.setRepeats(true);
	}

	public void setBlinking(boolean flag) {
		blinkingOn = flag;
		if (flag) timer.start();
		else timer.stop();
	}

	/**
	 * The argument is ignored.
	 */
	public boolean getBlinking (boolean flag) {
		return blinkingOn;
	}
	
	public class TimerListener implements ActionListener {
		int counter = 1; 
		private final Color defaultBackground = UIManager.getColor("Button.background");
		
		public void actionPerformed(ActionEvent evt) {
			if((counter % 2)==0) setBackground(SetEnv.InfoColor);
			else setBackground(defaultBackground);
			// Stops after the tick with counter 7; the count starts again at 1 for the next start.
			if(counter > 6) { timer.stop(); counter = 0; blinkingOn = false; }
			counter++;
		}
	}
}
