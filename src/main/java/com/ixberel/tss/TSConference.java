package com.ixberel.tss;

import com.ixberel.wps.Bean;
import com.ixberel.wps.Conference;

import java.util.GregorianCalendar;

public class TSConference extends Conference implements Bean {
	/**
	 * Factory that fills every inherited field with its scheduling default; a plain constructor
	 * leaves them at the Conference defaults.
	 */
	public static TSConference newInstance() {
		TSConference conference = new TSConference();
		
		conference.facilitator = "";
		conference.firstname = "";
		conference.lastname = "";
		conference.password = "";
		conference.userport = 6000;
		conference.organization = "";
		conference.orgfullname = "";
		conference.helpurl = "http://www.google.com";
		conference.useroption = "";
		conference.gateway = "";
		conference.conferenceType = "MCONFERENCING";
		conference.bandwidth = 384;
		conference.nsuccess = 10000;
		conference.nerror = "";
		conference.confvisible = 5;
		conference.sizeLimit = 100000000L;
		conference.timezone = "GMT";
		// Both times are the moment of creation, in the JVM default zone.
		conference.startTime = new GregorianCalendar();
		conference.duration = 30L;
		conference.createTime = new GregorianCalendar();
		conference.onlyowner = false;
		conference.confmode = 1;
		conference.ownerpriv = true;
		conference.servertype = "NGSM";
		conference.serverindex = 1;
		conference.status = "SCHEDULED";
		conference.privileges = 4095;
		return conference;
	}
}
