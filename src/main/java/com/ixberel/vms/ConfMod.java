/*
 * Carries a conference name and a moderator name as public fields with getters and setters, the
 * same pair of values as the two columns of the CONF_MOD table.
 */
package com.ixberel.vms;

import com.ixberel.wps.Bean;

public class ConfMod implements Bean{
   public String conference;
   public String moderator;
   public String getConference(){
   	return conference;
   }
   public void setConference(String conference){
       this.conference=conference;
   }
   public void setModerator(String moderator){
   	this.moderator=moderator;
   }
   public String getModerator(){
   	return moderator;
   }
}
