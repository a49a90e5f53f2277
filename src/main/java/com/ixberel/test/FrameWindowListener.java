package com.ixberel.test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* Define a window listener object and direct event messages to the enclosed class.
*
*/
class FrameWindowListener extends WindowAdapter {
	final FrameTest frame;

	/**
	 * Keeps the frame so that window closing can be handed back to it.
	 */
	FrameWindowListener(final FrameTest window) {
		frame = window;
	}
	@Override
	public void windowClosing(final WindowEvent event) {
		// Only closing is forwarded; other window events keep the WindowAdapter no-op defaults.
		frame.this_windowClosing(event);
	}
}
