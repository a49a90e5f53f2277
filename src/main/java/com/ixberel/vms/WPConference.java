/*
 * Adds Bean to the inherited Conference and a factory, newInstance, that gives the inherited
 * fields starting values: empty texts, confType "MCONFERENCING", type "SCHEDULED", repeat off and
 * alwaysHappen on. The no-argument constructor leaves those fields as Conference sets them.
 */
package com.ixberel.vms;

import com.ixberel.wps.Bean;
import com.ixberel.wps.Conference;

import java.util.GregorianCalendar;

public class WPConference extends Conference implements Bean{
	public WPConference(){}
	public static WPConference newInstance(){
		WPConference conf=new WPConference();
		conf.name="";
		conf.topic="";
		conf.password="";
		conf.description="";
		conf.participantPassword="";
		conf.homePage="http://www.google.com";
		conf.onlineImg="";
		conf.offlineImg="";
		conf.confType="MCONFERENCING";
		conf.pushSpeed=384;
		conf.shareSpeed=10000;
		conf.audioBuffer=5;
		conf.sharedFolderSize=1024000;
		conf.timezone="GMT";
		// startTime and expireTime are separate calendars that both hold the moment newInstance
		// runs.
		conf.startTime=new GregorianCalendar();
		conf.userMax=30;
		conf.expireTime=new GregorianCalendar();
		conf.repeat=false;
		conf.repeatInterval=1;
		conf.alwaysHappen=true;
		conf.audioSpeed="NGSM";
		conf.duration=1;
		conf.type="SCHEDULED";
		conf.cap=4095;
		return conf;
	}
}
