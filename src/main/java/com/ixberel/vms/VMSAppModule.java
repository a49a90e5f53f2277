package com.ixberel.vms;

import com.ixberel.wps.McpHandle;
import com.ixberel.wpsapp.WPSAppModule;

/** the em app: rooms of the conferences that the EMS pages store. */
public class VMSAppModule extends WPSAppModule {
    /**
     * One handler per module; getHandle always returns this same instance.
     */
    VMSLoginHandler conferenceHandler = new VMSLoginHandler();

    public McpHandle getHandle() {
        return conferenceHandler;
    }
}
