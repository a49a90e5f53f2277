/*
 * Reads events from the EVENT and EVENT_USER tables over connections from DbManager.getConnection.
 * Each public method opens a connection, hands it to a query helper, then closes it, returning -1
 * or null when no connection is available or a SQL error occurs. readEvent turns one row into an
 * Event and serves both the single and the paged lookup.
 */
package com.ixberel.tss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class EventDao {

	public EventDao() {
	}
	
	/**
	 * Returns the row count of EVENT, or -1 when no connection is available, the query fails, or
	 * the count query returns no row.
	 */
	public int countEvents() {
		Connection con = DbManager.getConnection();
		if (con == null)
			return -1;
		try {
			int cnt = queryEventCount(con);
			con.close();
			return cnt;
		} catch (SQLException ex) {
			System.err.println("SQLException: " + ex.getMessage());
			try { con.close(); } catch (SQLException e) {}
			return -1;
		}
		
	}
	
	/**
	 * offset is the number of rows skipped and count the page size, ordered by StartTime; offset
	 * 20 and count 10 return the 21st to 30th earliest events.
	 */
	public Vector listEvents(int offset, int count) {
		Connection con = DbManager.getConnection();
		if (con == null)
			return null;
		try {
			Vector v = queryEvents(con, offset, count);
			con.close();
			return v;
		} catch (SQLException ex) {
			System.err.println("SQLException: " + ex.getMessage());
			return null;
		}		
	}

	public Event findEvent(String eventId) {
		Connection con = DbManager.getConnection();
		if (con == null)
			return null;
		try {
			Event event = queryEvent(con, eventId);
			con.close();
			return event;
		} catch (SQLException ex) {
			System.err.println("SQLException: " + ex.getMessage());
			try { con.close(); } catch (SQLException e) {}
			return null;
		}
	}

	/**
	 * Loads one event by ID, then fills its teacher and student lists from EVENT_USER. Rows with
	 * TeacherYN equal to 1 go to teachers and any other value goes to students.
	 */
	Event queryEvent(Connection con, String eventId) throws SQLException {
		Event event = null;
		
		PreparedStatement stmt = con.prepareStatement(
				"select * from EVENT where EventID=?");
		stmt.setString(1, eventId);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			event = readEvent(rs);
		}

		stmt.close();
		
		//load teacher and student for this event.
		stmt = con.prepareStatement(
				"select * from EVENT_USER where EventID=?");
		stmt.setString(1, eventId);
		rs = stmt.executeQuery();
		while(rs.next()){
			int teacherYN = rs.getInt("TeacherYN");
			String userID = rs.getString("UserID");
			if(1 == teacherYN)
			{
				event.teachers.addElement(userID);
			}
			else
			{
				event.students.addElement(userID);
			}
		}
		
		stmt.close();
		return event;
	}
	
	/**
	 * The timestamp's date and time fields, read in the JVM's default zone down to the minute, are
	 * reinterpreted as a GMT time. That instant is then placed in a calendar set to the zone named
	 * by the row's TIMEZONE column.
	 */
	private Event readEvent(ResultSet rs)
		throws SQLException
	{
		Event event = new Event();
		event.setEventID(rs.getString("EventID"));

		Timestamp ts = rs.getTimestamp("StartTime");
		event.timezone = rs.getString("TIMEZONE");
		
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(ts.getYear()+1900, ts.getMonth(), ts.getDate(), ts.getHours(), ts.getMinutes());
		
		event.setStartTime(new GregorianCalendar(TimeZone.getTimeZone(event.getTimezone())));
		event.getStartTime().setTime(cal.getTime());
		
		event.setClassLength(rs.getInt("ClassLength"));
		event.setMeetBeginning(rs.getInt("MeetAtBeginningYN") == 1);
		event.setMeetEnd(rs.getInt("MeetAtEndYN") == 1);
		
		return event;
	}
	
	/**
	 * Errors are printed and swallowed, so a failed query returns the rows read so far, which may
	 * be an empty Vector.
	 */
	public Vector queryEvents(Connection con, int offset, int count) {
		Vector v = new Vector();
		try {
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(
					"select * from EVENT  ORDER BY StartTime ASC LIMIT " + offset + "," + count + ";");
			while (rs.next()) {
				v.addElement(readEvent(rs));
			}
			stmt.close();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return v;
	}

	int queryEventCount(Connection con) throws SQLException {
		Statement stmt = con.createStatement();
		int cnt = -1;
		ResultSet rs = stmt.executeQuery(
				"select count(*) as cnt from EVENT");
		if (rs.next()) {
			cnt = rs.getInt("cnt");
		}
		stmt.close();
		return cnt;
	}
	
}
