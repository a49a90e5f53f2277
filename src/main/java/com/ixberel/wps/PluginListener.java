package com.ixberel.wps;

import com.ixberel.wpsapi.WPSPlugin;

/**
 * Told of each server plugin once it is loaded and opened.
 */
public interface PluginListener {
    /**
     * RoomNotifier implements this hook to add the plugin as a conference listener of its room.
     */
    public void pluginLoaded(WPSPlugin plugin);
}
