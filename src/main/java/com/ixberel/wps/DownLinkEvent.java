package com.ixberel.wps;

import java.util.EventObject;

/**
 * Carries only its source object and adds no fields of its own.
 */
public class DownLinkEvent extends EventObject {
    
    /** Creates a new instance of DownLinkEvent */
    public DownLinkEvent(Object source) {
        super(source);
    }
    
}
