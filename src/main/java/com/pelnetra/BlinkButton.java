package com.pelnetra;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
* A JButton that can blink
*/
public class BlinkButton extends JButton {
	private static final long serialVersionUID = 1L;
	private static final int BLINKING_RATE = 300; 
	protected boolean blinkingOn = true;
	protected int counter = 1;
	public Timer timer;
	private final Color defaultBackground = UIManager.getColor("Button.background");

	public BlinkButton() {
		counter = 1;
	}

	public BlinkButton(String text) {
		super(text);
		counter = 1;
	}

	public void setBlinking(boolean flag) {
		blinkingOn = flag;
		if (flag){
			// Each start stops a running timer, creates a new one and resets the count, so
			// restarting begins a fresh cycle.
			if (timer != null) timer.stop();
			timer = new Timer(BLINKING_RATE, new TimerListener());
			timer.setInitialDelay(0);
			timer.setRepeats(true);
			counter = 1;
			timer.start();
		}else {
			// the timer is already gone once blinking has run out on its own
			if (timer != null) timer.stop();
			timer=null;
			// Stopping puts the default button background back.
			setBackground(defaultBackground);
		}
	}
	
	public boolean getBlinking() {
		return blinkingOn;
	}

	public class TimerListener implements ActionListener {
		int counter = 1;
		public void actionPerformed(ActionEvent evt) {
			// Even counts show the info color and odd counts the default background.
			if((counter % 2)==0) setBackground(SetEnv.InfoColor);
			else setBackground(defaultBackground);
			// Runs out after the tick with counter 7, so there are 7 ticks in total, about 2.1 s
			// at 300 ms.
			if(counter > 6) {
				// Clears the outer timer field, which is why setBlinking checks it for null.
				timer.stop(); timer=null;
				blinkingOn = false;
				setBackground(defaultBackground);
			}
			counter++;
		}
	}
}
