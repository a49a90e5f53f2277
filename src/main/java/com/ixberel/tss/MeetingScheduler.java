/*
 * A background thread that runs one meeting schedule at a time, built from stored events, and
 * rearranges conference sessions as each slot begins. run waits until the schedule's start time,
 * and awaitSlotEnd then steps through the slots. startCurrentSlot builds the attendee list for the
 * slot's type, and applyParticipants hands that list to the authenticator and moves or drops
 * sessions in groups whose names start with the prefix. When the last slot ends, finishSchedule
 * clears the state and loads the next future event. The schedule, slot index and running flag are
 * changed under this object's monitor, and notifyAll wakes the waiting thread.
 */
package com.ixberel.tss;

import com.ixberel.mcp.McpLauncher;
import com.ixberel.ums.User;
import com.ixberel.ums.UserLookup;
import com.ixberel.wps.ClientSession;
import com.ixberel.wps.ConferenceGroup;
import com.ixberel.wps.McpHandle;
import com.ixberel.wps.SessionManager;
import com.ixberel.wps.SessionRegistry;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MeetingScheduler walks through a list of starting times and durations
 * which describe the sequence of events in our 'class schedule'. Each event
 * corresponds to one slot in the time line with a type and duration.
 *
 * Starting from the first slot of a schedule we advance through slots
 * until the schedule runs out of time: if the slot type is an all-hands
 * slot we pull in all of the teachers and students; if the slot is a
 * class slot the students are spread over the teachers' rooms.
 */
public class MeetingScheduler 
	extends Thread
	implements McpLauncher {
	String prefix = "";
	/**
	 * The current slot's attendee list; roomNameFor searches it.
	 */
	Attendee[] participants = new Attendee[0];
	/**
	 * The number of rooms used in class slots, set from the teacher count in startSchedule.
	 */
	int teacherCount = 0;
	/**
	 * -1 means no slot of the current schedule has started yet, or the schedule has finished.
	 */
	int slotIndex = -1;
	long slotStartedAt = 0;

	boolean running = true;

	MeetingSchedule schedule = null;
	ConferenceAuthenticator authenticator = new ConferenceAuthenticator();
	public MeetingScheduler( String prefix ) {
		this.prefix = prefix;
	}

	public McpHandle getHandle() {
		return authenticator;
	}

	@Override
	public void start() {
		// The tables are created before the thread starts, so loadNextEvent can query them.
		DbManager db = new DbManager();
		db.createTables();
		super.start();
	}

	/**
	 * Picks the first event, in the order listEvents returns, whose start time is still in the
	 * future. Names that UserLookup cannot find are left out of the schedule. Nothing changes
	 * while a schedule is already in progress.
	 */
	public void loadNextEvent() {
		UserLookup ul = new UserLookup();
		EventDao ed = new EventDao();
		int n = ed.countEvents();
		if( n <= 0 ) return;
		Vector v = ed.listEvents( 0, n );
		if( v == null ) return;
		if (schedule != null && slotIndex != -1 ) {
			// -- A schedule is already in progress --
			return;
		}
		for( int i=0; i<v.size(); ++i ) {
			Event e = (Event)v.elementAt(i);
			Calendar c = e.getStartTime();
			// Events starting now or earlier are skipped.
			if( !c.after( Calendar.getInstance() ) ) {
				continue;
			}
			e = ed.findEvent( e.getEventID() );
			MeetingSchedule s = new MeetingSchedule( e.getEventID() );
			s.setActive( true );
			s.setStartMillis( c.getTimeInMillis() );
			Vector students = e.getStudents();
			// v is reused for the user lists, replacing the event list. That is only possible
			// because the loop breaks right after starting this event.
			v = new Vector();
			for( int j=0; j<students.size(); ++j ) {
				String name = (String)students.elementAt(j);
				User u = ul.findUser( name );
				if (u != null) {
					v.addElement(new TSUser(name, u.getPassword()));
				}
			}
			s.setStudents( new TSUser[v.size()] );
			for( int j=0; j<v.size(); ++j ) {
				s.getStudents()[j] = (TSUser)v.elementAt(j);
			}
			Vector teachers = e.getTeachers();
			v = new Vector();
			for( int j=0; j<teachers.size(); ++j ) {
				String name = (String)teachers.elementAt(j);
				User u = ul.findUser( name );
				if (u != null) {
					v.addElement(new TSUser(name, u.getPassword()));
				}
			}
			s.setTeachers( new TSUser[v.size()] );
			for( int j=0; j<v.size(); ++j ) {
				s.getTeachers()[j] = (TSUser)v.elementAt(j);
			}
			s.setAdmins( new TSUser[0] );
			// Slots are built after the teachers are set, because buildSlots makes one class slot
			// per teacher.
			s.buildSlots( e.isMeetBeginning(), e.isMeetEnd(), e.getClassLength() );
			s.setData( e );

			startSchedule( s );
			break;
		}
	}

	@Override
	public void run() {
		loadNextEvent();
		for(;;) {
			synchronized(this) {
				// Without an active schedule, the thread waits until startSchedule, clearSchedule
				// or advanceSlot calls notifyAll.
				if (schedule == null || ! running) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				long millis = schedule.getStartMillis() - System.currentTimeMillis();
				// Before the first slot, a timed wait sleeps until the start time. The loop
				// re-checks afterwards, because a notify can end the wait early.
				if( millis > 0 && slotIndex < 0 ) {
					try {
						wait(millis);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				awaitSlotEnd();
			}
		}		
	}
	
	/**
	 * On the first call this starts slot 0. It then waits out the rest of the slot, measured from
	 * slotStartedAt; for example, with a 420000 ms slot and 100000 ms elapsed it waits 320000 ms.
	 * Because wait releases the monitor, another thread may change or clear the schedule
	 * meanwhile, and the method then returns without advancing.
	 */
	synchronized void awaitSlotEnd() {
		Slot slot;
		if( slotIndex == -1 ) {
			advanceSlot();
			// A schedule with no slots has ended; run() waits for the next one.
			if( slotIndex == -1 ) {
				return;
			}
		}
		slot = schedule.getSlots()[slotIndex];
		for(;;) {
			if (slotIndex < 0) {
				break;
			}
			long now = System.currentTimeMillis();
			long elapsed = now - slotStartedAt;
			if (elapsed >= slot.durationMillis) {
				break;
			}
			try {
				wait(slot.durationMillis - elapsed);
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
			if( schedule == null || !running || slotIndex == -1 ) {
				return;
			}
		}
		// The last slot ends the schedule; any other slot moves on to the next one.
		if( slotIndex == schedule.getSlots().length - 1 ) {
			finishSchedule();
		} else {
			advanceSlot();
		}
		return;
	}
	/**
	 * For example, with five slots an index of 3 moves to 4 and starts that slot, while an index
	 * of 4 finishes the schedule. With zero slots, an index of -1 finishes it immediately.
	 */
	public synchronized void advanceSlot() {
		if (slotIndex < schedule.getSlots().length - 1) {
			++slotIndex;
			startCurrentSlot();
		} else {
			finishSchedule();
		}
		notifyAll();
	}
	public synchronized void startSchedule(MeetingSchedule s) {
		if (schedule != null) {
			// The old schedule is cleared first, so its participants are dropped before the new
			// one is installed. A null argument simply leaves no schedule.
			clearSchedule();
		}
		schedule = s;
		if (s != null) {
			slotIndex = -1;
			teacherCount = s.getTeachers().length;
			// An inactive schedule makes run wait instead of starting it.
			running = s.isActive();
		}
		notifyAll();
	}
	public synchronized void clearSchedule() {
		slotIndex = -1;
		schedule = null;
		// With an empty attendee list, every session in an open prefix group has no matching user
		// and is dropped.
		applyParticipants(new Attendee[0]);		
		notifyAll();
	}

	public synchronized void finishSchedule() {
		slotIndex = -1;
		running = false;
		applyParticipants(new Attendee[0]);		
		clearSchedule();
		// The schedule was just cleared, so loadNextEvent's in-progress check does not block it.
		loadNextEvent();
	}
	
	/**
	 * All-hands slots put every teacher, student and admin in room 1000.
	 */
	public synchronized void buildAllHandsParticipants() {
		int i = 0;
		Attendee[] users = new Attendee[schedule.getTeachers().length
										+ schedule.getStudents().length
										+ schedule.getAdmins().length];
		for( int j=0; j<schedule.getTeachers().length; ++j,++i) {
			TSUser u = schedule.getTeachers()[j];
			users[i] = new Attendee(u.username, u.password, "teacher", 1000);
			users[i].setBlocked(u.blocked);
		}
		for( int j=0; j<schedule.getStudents().length; ++j,++i) {
			TSUser u = schedule.getStudents()[j];
			users[i] = new Attendee(u.username, u.password, "student", 1000);
			users[i].setBlocked(u.blocked);
		}
		for( int j=0; j<schedule.getAdmins().length; ++j,++i) {
			TSUser u = schedule.getAdmins()[j];
			users[i] = new Attendee(u.username, u.password, "admin", 1000);
			users[i].setBlocked(u.blocked);
		}
		applyParticipants( users );
	}
	
	/**
	 * t counts the class slots before the current one and rotates the students among the teachers.
	 * Example: with three teachers and six students, t=0 puts the students in rooms 0,0,1,1,2,2,
	 * and t=1 puts them in 1,1,2,2,0,0. A class slot exists only when there is at least one
	 * teacher, so the modulo never divides by zero.
	 */
	public synchronized void buildClassParticipants() {
		int t=0;
		for(int i=0; i<slotIndex; ++i ) {
			if( ((schedule.getSlots())[i]).type.equals( "class" ) ) {
				++t;
			}
		}

		// -- One room per teacher --
		int i=0;
		Attendee[] users = new Attendee[schedule.getTeachers().length
										+ schedule.getStudents().length
										+ schedule.getAdmins().length];
		for( int j=0; j<schedule.getTeachers().length; ++j,++i) {
			TSUser u = schedule.getTeachers()[j];
			// Teacher j always keeps room j.
			users[i] = new Attendee(u.username, u.password, "teacher", j);
			users[i].setBlocked(u.blocked);
		}
		
		// -- One or more students per teacher --
		for( int j=0; j<schedule.getStudents().length; ++j,++i) {
			TSUser u = schedule.getStudents()[j];
			users[i] = new Attendee(u.username, u.password, "student", (j*teacherCount/schedule.getStudents().length+t)%teacherCount);
			users[i].setBlocked(u.blocked);
		}
		
		// -- Admins keep room 1000 --
		for( int j=0; j<schedule.getAdmins().length; ++j,++i) {
			TSUser u = schedule.getAdmins()[j];
			users[i] = new Attendee(u.username, u.password, "admin", 1000);
			users[i].setBlocked(u.blocked);
		}

		applyParticipants( users );
	}
	public synchronized void startCurrentSlot() {
		// The slot's duration is counted from here. Slot types other than the two checked leave
		// the participants unchanged.
		slotStartedAt = System.currentTimeMillis();
		Slot slot = schedule.getSlots()[slotIndex];
		if (slot.type.equals("AllHandsMeeting")) {
			buildAllHandsParticipants();
		} else if( slot.type.equals( "class" ) ) {
			buildClassParticipants();
		}
	}
	/**
	 * Only groups whose names start with the prefix and that are not closed are touched. Sessions
	 * are matched by username against the authenticator's usersByName map. A match in a different
	 * room is moved to the prefix plus that room's name, using the attendee's password; a session
	 * with no match is dropped.
	 */
	public synchronized void applyParticipants(Attendee[] users) {
		participants = users;
		authenticator.setUsers(users);

		SessionRegistry.beginUpdate();

		Enumeration e = SessionManager.getInstance().getGroups();
		while( e.hasMoreElements() ) {
			ConferenceGroup g = (ConferenceGroup)e.nextElement();
			String gname = g.getName();
			if( !gname.startsWith(prefix) ) {
				continue;
			}
			if( g.isClosed() ) {
				continue;
			}
			Vector sessions = g.getSessions();
			for( int i=0; i<sessions.size(); ++i ) {
				ClientSession s = (ClientSession)sessions.elementAt(i);
				Attendee a = (Attendee)authenticator.usersByName.get( s.userInfo.username );
				if( a != null ) {
					String rname = prefix + authenticator.getRoomName( a.getRoom() );
					if (!gname.equals(rname)) {
						SessionRegistry.moveSession( g, s, rname, a.getPassword() );
					}
				} else {
					SessionRegistry.dropSession( g, s );
				}
			}
		}
	}

	/**
	 * Returns the room name without the prefix, or null when the user has no place in the current
	 * slot. TSWPLogin refuses the login in that case.
	 */
	public String roomNameFor(String username) {
		if (participants == null) {
			return null;
		}
		for( int i=0; i<participants.length; ++i ) {
			Attendee u = participants[i];
			if (u.getUsername().equals(username) ) {
				return authenticator.getRoomName( u.getRoom() );
			}
		}

		return null;
	}
}
