package com.ixberel.ims;

import com.ixberel.wps.Bean;

/**
 * A row of MODERATOR2: a moderator of the IMS, kept in the database or read from the directory.
 */
public class Moderator implements Bean {
   public String name;
   public String displayName;
   public String password;
   public int seatLimit;
   public int diskQuota;
   public boolean moderator;
   public int status;

   /**
    * Only some fields have accessors; the others are read and written as public fields.
    */
   public void setName(String s){
  	name=s;
   }
   public String getDisplayName(){
  	return displayName;
   }
   public void setDisplayName(String s){
  	displayName=s;
   }
   public String getPassword(){
  	return password;
   }
   public boolean isModerator(){
  	return moderator;
   }
   public void setModerator(boolean b){
  	moderator=b;
   }
   /**
    * status has a setter but no getter.
    */
   public void setStatus(int i){
  	status=i;
   }
}
