/*
 * Marker interface with no methods, implemented by Conference.
 */
package com.ixberel.wps;

public interface Bean {
}
