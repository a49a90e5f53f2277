/*
 * Launcher module that hands out one shared ConferenceLoginHandler as its handle; start does
 * nothing.
 */
package com.ixberel.wpsapp;

import com.ixberel.mcp.McpLauncher;
import com.ixberel.wps.McpHandle;

public class WPSAppModule implements McpLauncher {
    ConferenceLoginHandler conferenceHandler = new ConferenceLoginHandler();

    public void start() {
    }

    public McpHandle getHandle() {
        return conferenceHandler;
    }
}
