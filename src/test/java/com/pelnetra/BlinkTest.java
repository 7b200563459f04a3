/*
 * Checks the timing of the blinking button, label and border by sleeping in real time and watching
 * colours, so each test waits seconds and the rule stops any test after 20. The button and label
 * tests count background property changes across two starts, to show that a restart runs a whole
 * cycle again. The border test polls its line colour instead.
 */
package com.pelnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class BlinkTest {
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	@Test
	public void buttonBlinksAFullCycleAtEachStart() throws Exception {
		assertFullCycleAtEachStart(new BlinkButton("b"));
	}

	@Test
	public void buttonRestartedMidCycleEndsOnItsOwnBackground() throws Exception {
		BlinkButton button = new BlinkButton("b");
		button.setBlinking(true);
		// Restarted about halfway through a cycle; after 3 s that cycle must have ended, leaving
		// the look and feel's normal button background.
		Thread.sleep(500);
		button.setBlinking(true);
		Thread.sleep(3000);
		assertEquals(UIManager.getColor("Button.background"), button.getBackground());
	}

	@Test
	public void labelBlinksAFullCycleAtEachStart() throws Exception {
		assertFullCycleAtEachStart(new BlinkLabel("l"));
	}

	@Test
	public void borderBlinksUntilStopped() throws Exception {
		BlinkBorder border = new BlinkBorder();
		border.setBlinking(true);
		// Polled every 20 ms for 1.5 s, a blinking border must show at least three colour changes.
		assertTrue(colourChanges(border, 1500) >= 3);
		border.setBlinking(false);
		// The pause lets the stop take effect before checking that no change happens in the next
		// 0.7 s.
		Thread.sleep(400);
		assertEquals(0, colourChanges(border, 700));
	}

	/**
	 * Starts blinking twice, each time for longer than a cycle (7 ticks of 300 ms), counting background changes.
	 */
	private static void assertFullCycleAtEachStart(Component c) throws Exception {
		final int[] changes = { 0 };
		c.addPropertyChangeListener("background", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				changes[0]++;
			}
		});
		int[] cycles = new int[2];
		for (int i = 0; i < 2; i++) {
			int before = changes[0];
			// Called by reflection because BlinkButton and BlinkLabel both have setBlinking but
			// arrive here as plain Components.
			c.getClass().getMethod("setBlinking", boolean.class).invoke(c, true);
			Thread.sleep(3000);
			cycles[i] = changes[0] - before;
		}
		// A cycle needs at least six changes, and the second start, made after the first cycle
		// ended, must produce exactly the same count.
		assertTrue(cycles[0] >= 6);
		assertEquals(cycles[0], cycles[1]);
	}

	private static int colourChanges(BlinkBorder border, long millis) throws InterruptedException {
		int changes = 0;
		Color last = border.getLineColor();
		// A change is counted whenever a sample differs from the one before, so changes closer
		// together than 20 ms can be missed.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (!border.getLineColor().equals(last)) changes++;
			last = border.getLineColor();
		}
		return changes;
	}
}
