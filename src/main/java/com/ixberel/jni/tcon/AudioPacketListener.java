/*
 * Callback interface that receives each AudioPacketEvent fired by TCon.
 */
package com.ixberel.jni.tcon;

import java.util.EventListener;

public interface AudioPacketListener extends EventListener {
  public void onAudioPacket(AudioPacketEvent ev);
}
