/*
 * Callback type that receives the down-link events a channel dispatches.
 */
package com.ixberel.wps;

import java.util.EventListener;

public interface DownLinkListener extends EventListener {
    public void onDownLink(DownLinkEvent event);
}
