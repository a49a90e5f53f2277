/*
 * Declares three ways to send a custom message tagged with a program ID and a request-type byte:
 * to the server, to everyone, or to one user. WPPanel uses the last two.
 */
package com.ixberel.wpapi;

import com.ixberel.wpcommon.UserInfo;

public interface CommunicationManager {
  	public void sendCustomMessageToServer(char[] programID, byte requestType, byte[] data);

  	public void sendCustomMessageToAll(char[] programID, byte requestType, byte[] data);

  	public void sendCustomMessage(char[] programID, UserInfo to, byte requestType, byte[] data);
  	
}
