/*
 * Holds an administrator's name, password and a second password value as fields with getters and
 * setters. getDefaultInstance returns one whose name and password are both "admin", and reset sets
 * all three to empty strings.
 */
package com.ixberel.vms;

import com.ixberel.wps.Bean;

public class Administrator implements Bean{
   public Administrator(){}
   public String name;
   public String password;
   private String password2;
   static public Administrator getDefaultInstance(){
   	Administrator a=new Administrator();
   	a.name="admin";
   	a.password="admin";
   	return a;
   }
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
}
