/*
 * Holds a moderator's name, password, a second password value, seat limit and disk quota as fields
 * with getters and setters. reset empties the three strings but leaves seatLimit and diskQuota as
 * they are; the numbers start at zero.
 */
package com.ixberel.vms;

import com.ixberel.wps.Bean;

public class Moderator implements Bean{
   public String name;
   public String password;
   private String password2;
   public int seatLimit;
   public long diskQuota;
   public void reset(){
   	name="";
   	password="";
   	password2="";
   }
   public String getName(){
  	return name;
  }
  public void setName(String s){
  	name=s;
  }
  
  public void setPassword(String s){
  	password=s;
  }
  public String getPassword(){
  	return password;
  }
  public String getPassword2(){
  	return password2;
  }
  public void setPassword2(String s){
  	password2=s;
  }
  public int getSeatLimit(){
  	return seatLimit;
  } 
  public void setSeatLimit(int i){
  	seatLimit=i;
  }
  public void setDiskQuota(long l){
  	diskQuota=l;
  }
  public long getDiskQuota(){
  	return diskQuota;
  }
}
