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
		conf.port=6000;
		conf.address="";
		conf.presenterPassword="";
		conf.homepage="http://www.google.com";
		conf.onlineImage="";
		conf.offlineImage="";
		conf.confType="MCONFERENCING";
		conf.pushSpeed=384;
		conf.shareSpeed=10000;
		conf.messageOfDay="";
		conf.audioBuffer=5;
		conf.sharedFolderSize=1024000;
		conf.timeZone="GMT";
		conf.startTime=new GregorianCalendar();
		conf.userMax=30;
		conf.expireTime=new GregorianCalendar();
		conf.isRepeat=false;
		conf.repeatInterval=1;
		conf.alwaysHappen=true;
		conf.audioSpeed="NGSM";
		conf.duration=1;
		conf.adminState="SCHEDULED";
		conf.capabilities=4095;
		return conf;
	}
}
