/*
 * A WPPanel whose getProgramName and getProgramID always throw UnsupportedOperationException, so
 * sendMessage and sendMessageToAll, which call getProgramID, throw as well.
 */
package com.ixberel.wpapi;

public class WPPanel0 extends WPPanel {
	
	@Override
	public String getProgramName() {
		throw new UnsupportedOperationException("Method getProgramName() not yet implemented.");
	}
	@Override
	public char[] getProgramID() {
		throw new UnsupportedOperationException("Method getProgramID() not yet implemented.");
	}
}
