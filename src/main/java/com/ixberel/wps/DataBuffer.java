/*
 * Holds a raw byte array with package-level access.
 */
package com.ixberel.wps;

public class DataBuffer {
    byte[] data;
}
