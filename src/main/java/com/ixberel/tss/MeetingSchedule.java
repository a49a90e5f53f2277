/*
 * Describes one run of a class schedule: a title, arrays of teacher, student and admin users, a
 * start time in epoch milliseconds, an active flag, and an ordered array of slots. buildSlots
 * reads the teacher array, so setTeachers must be called first; the number of class slots equals
 * the number of teachers.
 */
package com.ixberel.tss;

public class MeetingSchedule {
	/**
	 * MeetingScheduler stores the source Event here.
	 */
	public Object data;
	public String title;
	public TSUser teachers[];
	public TSUser students[];
	public TSUser admins[];
	public Slot slots[];
	public long startMillis;
	public boolean active;

	public MeetingSchedule() {
	}
	
	public MeetingSchedule(String title) {
		setTitle(title);
	}
	
	/**
	 * Example: length 7 with three teachers and both flags set gives five slots of 420000 ms each:
	 * all-hands, class, class, class, all-hands. With no teachers and neither flag set, the array
	 * is empty.
	 */
	public void buildSlots(boolean allHandsStart, boolean allHandsEnd, int length) {
		// The product is computed in int arithmetic before widening, so length must stay at or
		// below 35791 to avoid overflow.
		long millis = length * 60 * 1000;
		int allHandsStartOffset = allHandsStart ? 1 : 0;
		int allHandsEndOffset = allHandsEnd ? 1 : 0;

		setSlots(new Slot[allHandsStartOffset + getTeachers().length + allHandsEndOffset]);

		if( allHandsStart ) {
			getSlots()[0] = new Slot("AllHandsMeeting", millis);
		}
		
		if( allHandsEnd ) {
			getSlots()[getSlots().length - 1] = new Slot("AllHandsMeeting", millis);
		}
		
		for (int i = allHandsStartOffset; i < getTeachers().length + allHandsStartOffset; i++) {
			getSlots()[i] = new Slot("class", millis);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TSUser[] getTeachers() {
		return teachers;
	}

	public void setTeachers(TSUser[] teachers) {
		this.teachers = teachers;
	}

	public TSUser[] getStudents() {
		return students;
	}

	public void setStudents(TSUser[] students) {
		this.students = students;
	}

	public TSUser[] getAdmins() {
		return admins;
	}

	public void setAdmins(TSUser[] admins) {
		this.admins = admins;
	}

	public Slot[] getSlots() {
		return slots;
	}

	public void setSlots(Slot[] slots) {
		this.slots = slots;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public void setStartMillis(long millis) {
		startMillis = millis;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
