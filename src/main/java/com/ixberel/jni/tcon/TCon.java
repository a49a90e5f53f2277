/*
 * Maps access codes to group objects and passes outgoing audio packets to the registered
 * listeners; open, close and receiveAudioPacket are native. Temp ids are handled by the group
 * itself, which must implement TempIdAllocator. The listener list is copy-on-write: add and remove
 * replace the Vector under the lock, so firing can walk a stable snapshot without locking.
 */
package com.ixberel.jni.tcon;

import java.util.Hashtable;
import java.util.Vector;

public class TCon {

  Hashtable groups=new Hashtable();
  
  public void putGroup(String accessCode,Object group){
    groups.put(accessCode,group);
  }
  
  public void removeGroup(String accessCode){
    groups.remove(accessCode);
  }
  
  public void sendAudioPacket(Object group,short tmpId,byte[] data){
    fireAudioPacketArrived(new AudioPacketEvent(this,group,tmpId,data));
  }
  
  public Object getGroupByAccessCode(byte[] accessCode) {
    // The bytes are decoded with the platform default charset, and the result must equal the
    // string given to putGroup for a match.
    return groups.get(new String(accessCode));
  }

  public short createTeleTempID(Object group,long tcb) {
    // Throws ClassCastException if the group does not implement TempIdAllocator.
    return ((TempIdAllocator)group).allocateTempId(tcb);
  }
  
  public void removeTeleTempID(Object group,short tmpId) {
    ((TempIdAllocator)group).releaseTempId(tmpId);
  }
  
  public native void open();  

  public native void close();  

  public native void receiveAudioPacket(long tcb,short tmpId,byte[] buffer,int size);
  
  transient private Vector audioListeners;

  public  synchronized void removeAudioPacketListener(AudioPacketListener listener) {
    if ((audioListeners!=null) && audioListeners.contains(listener)) {
      Vector v = (Vector)audioListeners.clone();
      v.removeElement(listener);
      audioListeners = v;
    }
  }

  public  synchronized void addAudioPacketListener(AudioPacketListener listener) {
    Vector v = audioListeners == null ? new Vector(2) : (Vector)audioListeners.clone();
    // A listener that is already registered is ignored, and the list is not replaced.
    if (!v.contains(listener)) {
      v.addElement(listener);
      audioListeners = v;
    }
  }
  
  protected  void fireAudioPacketArrived(AudioPacketEvent ev) {
    if(audioListeners == null) return;
    Vector listeners = audioListeners;
    for (int i = 0, j = listeners.size(); i < j; i++) {
      ((AudioPacketListener)listeners.elementAt(i)).onAudioPacket(ev);
    }
  }

}
