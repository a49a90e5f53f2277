/*
 * Lets a group allocate a short temporary id for a long handle and release that id later.
 */
package com.ixberel.jni.tcon;

public interface TempIdAllocator {

  public short allocateTempId(long tcb);

  public void releaseTempId(short tmpId);  
}
