/*
 * Declares what a host supplies to hosted programs: the plugin list and plugin launching, the
 * current user's UserInfo, init parameters, a browser Component and its URL, and launching a
 * client or switching conference by ID and name. WPPanel reaches it through a static field.
 */
package com.ixberel.wpapi;

import com.ixberel.wpcommon.Plugin;
import com.ixberel.wpcommon.UserInfo;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

public interface PluginManager {
  	public Vector getPlugins();

  	public void launchPlugin(Plugin plugin, String url);

  	public UserInfo getThisUserInfo();

  	public Hashtable getInitParameters();

  	public Component getBrowser();

  	public void setBrowserURL(String url);

  	public void launchClient(String conferenceId, String conferenceName, String conferenceIP,
    	String userName, String securityCode, String loginId);
  	public void  launchClient(String conferenceId, String conferenceName, String conferenceIP,
    	String userName, String securityCode, String loginId, String conferenceScreen);

  	public void switchConference(String conferenceId, String conferenceName);
}
