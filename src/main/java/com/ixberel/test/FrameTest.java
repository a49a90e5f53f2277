package com.ixberel.test;

import com.ixberel.wpapi.WPPanel;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * A frame to try a WPPanel outside the client: it shows the panel, opens and starts it, and
 * closes it with the window. main takes the panel's class name, WPPanel when none is given.
 */
public class FrameTest extends Frame {
	WPPanel panel;

	public FrameTest(WPPanel panel) {
		this.panel = panel;
		add(panel);
		addWindowListener(new FrameWindowListener(this));
		setSize(640, 480);
		setVisible(true);
		// The panel is opened and started only after the frame is shown.
		panel.open();
		panel.start();
	}

	void this_windowClosing(WindowEvent e) {
		// The panel is closed before the frame is disposed.
		panel.close();
		dispose();
	}

	public static void main(String[] args) throws Exception {
		WPPanel panel = new WPPanel();
		// The named class needs an accessible no-argument constructor and must be a WPPanel, or
		// the cast throws.
		if (args.length > 0)
			panel = (WPPanel) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new FrameTest(panel);
	}
}
