/*
 * Creates a new TSConference with fixed defaults on each call. The name, topic and passwords are
 * empty, the timezone is GMT, and the start and expiry are set to the current time. The duration
 * is 30, the type is SCHEDULED, meetings always happen and do not repeat, and the speed, buffer,
 * folder size and cap values are fixed numbers.
 */
package com.ixberel.tss;

import com.ixberel.wps.Bean;
import com.ixberel.wps.Conference;

import java.util.GregorianCalendar;

public class TSConference extends Conference implements Bean {
	public static TSConference newInstance() {
		TSConference conference = new TSConference();
		
		conference.name = "";
		conference.topic = "";
		conference.description = "";
		conference.password = "";
		conference.participantPassword = "";
		conference.homePage = "http://www.google.com";
		conference.onlineImg = "";
		conference.offlineImg = "";
		conference.confType = "MCONFERENCING";
		conference.pushSpeed = 384;
		conference.shareSpeed = 10000;
		conference.audioBuffer = 5;
		conference.sharedFolderSize = 100000000L;
		conference.timezone = "GMT";
		conference.startTime = new GregorianCalendar();
		conference.duration = 30L;
		conference.expireTime = new GregorianCalendar();
		conference.repeat = false;
		conference.repeatInterval = 1;
		conference.alwaysHappen = true;
		conference.audioSpeed = "NGSM";
		conference.type = "SCHEDULED";
		conference.cap = 4095;
		return conference;
	}
}
