/*
 * Checks that the test frame shows a panel as its child, calling open and then start on it, and
 * that closing the window calls close and disposes the frame.
 */
package com.ixberel.test;

import static org.junit.Assert.*;

import com.ixberel.wpapi.WPPanel;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display: skipped when headless, run under xvfb-run (see the README).
 */
public class FrameTestTest {
	/**
	 * Appends each call in turn, so one string shows both which calls came and their order.
	 */
	static class Panel extends WPPanel {
		String calls = "";

		public void open(String conferenceName) {
			calls += "open ";
		}

		public void start() {
			calls += "start ";
		}

		public void close() {
			calls += "close";
		}
	}

	@Test
	public void showsPanelAndClosesWithWindow() {
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		Panel panel = new Panel();
		FrameTest frame = new FrameTest(panel);
		assertTrue(frame.isVisible());
		assertSame(frame, panel.getParent());
		assertEquals("open start ", panel.calls);

		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertEquals("open start close", panel.calls);
		assertFalse(frame.isDisplayable());
	}
}
