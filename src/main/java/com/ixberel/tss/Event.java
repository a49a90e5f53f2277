/*
 * A mutable event record holding an id, a start time, a slot length, flags for meetings at the
 * start and at the end, a timezone, and the names of its students and teachers. calculateTimes
 * builds the start Calendar from the separate select fields, and seperateTimes splits it back into
 * those fields. getStartTimeV formats the start for display in the event's zone, and
 * getStartTimeDB formats it in GMT. The teacher and student Vectors convert to and from
 * comma-separated strings.
 */
package com.ixberel.tss;

import com.ixberel.wps.Bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class Event implements Bean{
	public String eventId ="";
	public Calendar startTime = null;
	/**
	 * MeetingScheduler passes this to MeetingSchedule.buildSlots as the length of each slot, in
	 * minutes.
	 */
	public int classLength = 7;
	public boolean meetBeginning = true;
	public boolean meetEnd = true;
	public int selectYear = 0;
	/**
	 * A zero-based Calendar month (January is 0), because it goes straight into Calendar.set and
	 * comes back from Calendar.MONTH.
	 */
	public int selectMonth = 0;
	public int selectDate = 0;
	public int selectHour = 0;
	public int selectMinute = 0;
	/**
	 * An hour offset added to selectHour. For example, hour 3 with an offset of 12 gives 15:00.
	 */
	public int selectAmPm = 0;
	/**
	 * A TimeZone ID; TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
	 */
	public String timezone = "GMT";
	
	public Vector students = new Vector();
	public Vector teachers = new Vector();

	public Event() {
	}

	// Restores all fields to their defaults
	public void reset() {
		// The timezone is not among the fields reset here.
		setEventID("");
		setStartTime( null );
		setClassLength(7);
		setMeetBeginning(true);
		setMeetEnd(true);
		setSelectyear(0);
		setSelectmonth(0);
		setSelectdate(0);
		setSelecthour(0);
		setSelectminute(0);
		setSelectampm(0);
		// Fresh Vectors are installed, so a Vector obtained earlier from getStudents or
		// getTeachers keeps its contents.
		setStudents(new Vector());
		setTeachers(new Vector());
	}


	public String getEventID() {
		return eventId;
	}
	public void setEventID(String i) {
		eventId = i;
	}

	public Calendar getStartTime() {
		return startTime;
	}
	public void setStartTime(Calendar calendar) {
		startTime = calendar;
	}

	public int getClassLength() {
		return classLength;
	}
	public void setClassLength(int length) {
		classLength = length;
 	}

	public boolean isMeetBeginning() {
		return meetBeginning;
	}
	public void setMeetBeginning(boolean b) {
		meetBeginning = b;
	}

	public boolean isMeetEnd() {
		return meetEnd;
	}
	public void setMeetEnd(boolean b) {
		meetEnd = b;
	}

	// Builds the start time from the separately selected date and time fields
	public void calculateTimes() {
			setStartTime(getSelectyear(), getSelectmonth(), getSelectdate(), getSelecthour(), getSelectminute(), getSelectampm(), getTimezone() );
	}
	
	
	// Splits the start time back into the separately selected fields
	public void seperateTimes() {
		// startTime must be non-null. Fields are read in the Calendar's own zone, and the hour is
		// stored in 24-hour form with the am/pm offset reset to 0.
		setSelectyear(getStartTime().get(Calendar.YEAR));
		setSelectmonth(getStartTime().get(Calendar.MONTH));
		setSelectdate(getStartTime().get(Calendar.DATE));
		setSelecthour(getStartTime().get(Calendar.HOUR_OF_DAY));
		setSelectminute(getStartTime().get(Calendar.MINUTE));
		setSelectampm(0);
	}

	private void setStartTime(int iselectyear, int iselectmonth, int iselectdate, int iselecthour, int iselectminute, int iselectampm, String itimezone) {
		setStartTime(Calendar.getInstance(TimeZone.getTimeZone(itimezone)));
		// Calendar is lenient by default, so an hour sum above 23 rolls over into the next day;
		// for example, hour 20 plus 12 gives 08:00 the following day.
		getStartTime().set(iselectyear, iselectmonth, iselectdate, iselecthour + iselectampm, iselectminute, 0);
	}

	public String getStartTimeV() {
		SimpleDateFormat formaterV = new SimpleDateFormat("EEE, d MMM yyyy HH:mm z");
		formaterV.setTimeZone(TimeZone.getTimeZone(getTimezone()));
		return formaterV.format(getStartTime().getTime());
	}
	public String getStartTimeDB() {
		SimpleDateFormat formaterDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Always GMT, so the stored text does not depend on the event's timezone.
		formaterDB.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formaterDB.format(getStartTime().getTime());
	}
	
	
	public int getSelectyear() {
		return selectYear;
	}
	public void setSelectyear(int i) {
		selectYear = i;
	}

	public int getSelectmonth() {
		return selectMonth;
	}
	public void setSelectmonth(int i) {
		selectMonth = i;
	}

	public int getSelectdate() {
		return selectDate;
	}
	public void setSelectdate(int i) {
		selectDate = i;
	}

	public int getSelecthour() {
		return selectHour;
	}
	public void setSelecthour(int i) {
		selectHour = i;
	}

	public int getSelectminute() {
		return selectMinute;
	}
	public void setSelectminute(int i) {
		selectMinute = i;
	}

	public int getSelectampm() {
		return selectAmPm;
	}
	public void setSelectampm(int i) {
		selectAmPm = i;
	}

	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String s) {
		timezone = s;
	}


	public Vector getStudents() {
		return students;
	}

	public void setStudents( Vector v ) {
		students = v;
	}

	public Vector getTeachers() {
		return teachers;
	}

	public void setTeachers( Vector v ) {
		teachers = v;
	}


	public void setTeacherList(String s) { 
		// Commas and spaces are both delimiters, and empty pieces are dropped, so "a, b,,c" yields
		// a, b and c. The existing Vector is cleared in place first.
		StringTokenizer st = new StringTokenizer(s,", ");
		teachers.removeAllElements();

		while (st.hasMoreTokens()) {
			teachers.addElement(st.nextToken());
		}
	}

	public void setStudentList(String s) { 
		StringTokenizer st = new StringTokenizer(s,", ");
		students.removeAllElements();

		while (st.hasMoreTokens()) {
			students.addElement(st.nextToken());
		}
	}

	/**
	 * Joins the names with bare commas and no spaces; for example, a and b give "a,b". An empty
	 * list gives "".
	 */
	public String getTeacherList() {
		String list = "";

		for ( int i = 0; i < teachers.size()-1; i++) {
			list += (String)teachers.elementAt( i )+",";
		}
		if ( teachers.size() > 0 ) {
			list += (String)teachers.elementAt(teachers.size()-1);
		}

		return list;
	}

	public String getStudentList() {
		String list = "";

		for ( int i = 0; i < students.size()-1; i++) {
			list += (String)students.elementAt( i )+",";
		}
		if ( students.size() > 0 ) {
			list += (String)students.elementAt(students.size()-1);
		}

		return list;
	}

}
