/*
 * Event carrying one audio packet: the group it belongs to, a short temp id and the raw data
 * bytes, with the firing object as source. The one-argument constructor leaves group and data null
 * and tmpid zero.
 */
package com.ixberel.jni.tcon;

import java.util.EventObject;

public class AudioPacketEvent extends EventObject {

  public AudioPacketEvent(Object source) {
    super(source);
  }
  
  public AudioPacketEvent(Object source,Object group,short tmpid,byte[] data) {
    super(source);
    this.group = group;
    this.data = data;
    this.tmpid = tmpid;
  }
    
  Object group;
  short tmpid;
  byte[] data;
  
  public Object getGroup(){
    return group;
  }
    
  public byte[] getData() {
    return data;
  }

  public void setData(byte[] aData) {
    data = aData;
  }

  public void setGroup(Object aGroup) {
    group = aGroup;
  }
  
  public short getTmpid() {
    return tmpid;
  }

  public void setTmpid(short aTmpid) {
    tmpid = aTmpid;
  }
  
}
