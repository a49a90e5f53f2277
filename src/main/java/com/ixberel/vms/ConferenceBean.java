/*
 * Reads and writes EMS conferences in CONFERENCE, with each conference's moderator linked through
 * CONF_MOD. Each method opens its own connection from DatabaseConfig and closes it before
 * returning. createConference writes the start and expire times through getStartTimeDB and
 * getExpireTimeDB, and getConference reads them back, parsing the start time as GMT text into a
 * calendar of the conference's own zone. Failures are printed to standard error, and the method
 * returns what it holds at that point: getConferences returns its list so far and createConference
 * returns false.
 */
package com.ixberel.vms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * EMS conferences: rows of CONFERENCE, tied to their moderator by CONF_MOD.
 */
public class ConferenceBean{
	public ConferenceBean(){}

	/**
	 * The moderator's conferences as WPConferences, count of them from offset.
	 */
	public Vector getConferences(String moderator, int offset, int count){
		Vector v=new Vector();
		try{
			Connection con=new DatabaseConfig().getConnection();
			// The join keeps only conferences linked to this moderator in CONF_MOD. "limit ?,?"
			// takes the offset and then the count, so an offset of 20 and a count of 10 give the
			// 21st to 30th matching rows, in whatever order the database returns them.
			PreparedStatement ps=con.prepareStatement("select CONFERENCE.* from CONFERENCE, CONF_MOD "+
				"where CONF_MOD.MODERATOR=? and CONF_MOD.CONFERENCE=CONFERENCE.NAME limit ?,?");
			ps.setString(1,moderator);
			ps.setInt(2,offset);
			ps.setInt(3,count);
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
				// List entries carry only name, topic and folder size. The moderator is copied
				// from the argument because the select reads CONFERENCE columns only.
				WPConference c=new WPConference();
				c.name=rs.getString("NAME");
				c.topic=rs.getString("TOPIC");
				c.sharedFolderSize=rs.getInt("SHAREDFOLDERSIZE");
				c.moderator=moderator;
				v.addElement(c);
			}
			con.close();
		}catch(SQLException e){
			System.err.println("SQLException: " + e.getMessage());
		}
		return v;
	}

	/**
	 * The conference stored under that name, with its moderator; null when there is none.
	 */
	public WPConference getConference(String name){
		WPConference c=null;
		try{
			Connection con=new DatabaseConfig().getConnection();
			// The left join keeps a conference that has no CONF_MOD row, and its moderator then
			// reads as null. When several CONF_MOD rows match, only the first row returned is
			// used.
			PreparedStatement ps=con.prepareStatement("select CONFERENCE.*, CONF_MOD.MODERATOR from CONFERENCE "+
				"left join CONF_MOD on CONF_MOD.CONFERENCE=CONFERENCE.NAME where CONFERENCE.NAME=?");
			ps.setString(1,name);
			ResultSet rs=ps.executeQuery();
			if(rs.next()){
				c=new WPConference();
				c.name=rs.getString("NAME");
				c.topic=rs.getString("TOPIC");
				c.description=rs.getString("DESCRIPTION");
				c.password=rs.getString("PASSWORD");
				c.participantPassword=rs.getString("PPASSWORD");
				c.homePage=rs.getString("HOMEPAGE");
				c.onlineImg=rs.getString("ONLINEIMAGE");
				c.offlineImg=rs.getString("OFFLINEIMAGE");
				c.confType=rs.getString("CONFTYPE");
				c.audioBuffer=rs.getInt("AUDIOBUFFER");
				c.pushSpeed=rs.getInt("PUSHSPEED");
				c.shareSpeed=rs.getInt("SHARESPEED");
				c.sharedFolderSize=rs.getLong("SHAREDFOLDERSIZE");
				c.timezone=rs.getString("TIMEZONE");
				// stored as getStartTimeDB and getExpireTimeDB write them
				SimpleDateFormat gmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				c.startTime=Calendar.getInstance(TimeZone.getTimeZone(c.timezone));
				c.startTime.setTime(gmt.parse(rs.getString("STARTTIME")));
				// The expire time is read through getDate rather than parsed from GMT text, and
				// goes into a calendar of the JVM's default zone.
				c.expireTime=Calendar.getInstance();
				c.expireTime.setTime(rs.getDate("EXPIRETIME"));
				c.userMax=rs.getInt("USERMAX");
				// Flags are stored as 1 or 0, as createConference writes them; any stored value
				// other than 1 reads as false.
				c.repeat=rs.getInt("ISREPEAT")==1;
				c.repeatInterval=rs.getInt("REPEATINTERVAL");
				c.alwaysHappen=rs.getInt("ALWAYSHAPPEN")==1;
				c.duration=rs.getLong("DURATION");
				c.audioSpeed=rs.getString("AUDIOSPEED");
				c.adminState=rs.getInt("ADMINSTATE");
				c.cap=rs.getInt("CAP");
				c.moderator=rs.getString("MODERATOR");
			}
			con.close();
		}catch(Exception e){
			System.err.println("Exception: " + e.getMessage());
		}
		return c;
	}

	/**
	 * Stores the conference and links it to its moderator; a conference already stored under its
	 * name is updated in place. A conference without a name gets a random one.
	 */
	public boolean createConference(WPConference c){
		// The random name is set before the lookup, so both the existence check and the stored row
		// use it.
		if(c.name.length()==0)c.createRandomID();
		try{
			Connection con=new DatabaseConfig().getConnection();
			PreparedStatement ps=con.prepareStatement("select NAME from CONFERENCE where NAME=?");
			ps.setString(1,c.name);
			// Whether the name already exists decides between update and insert. CONF_MOD is
			// written only on insert, so storing an existing conference with a different moderator
			// leaves its link unchanged.
			boolean stored=ps.executeQuery().next();
			ps=con.prepareStatement(stored?"update CONFERENCE set NAME=?, TOPIC=?, DESCRIPTION=?, PASSWORD=?, "+
				"PPASSWORD=?, HOMEPAGE=?, ONLINEIMAGE=?, OFFLINEIMAGE=?, CONFTYPE=?, AUDIOBUFFER=?, PUSHSPEED=?, "+
				"SHARESPEED=?, SHAREDFOLDERSIZE=?, TIMEZONE=?, STARTTIME=?, EXPIRETIME=?, USERMAX=?, ISREPEAT=?, "+
				"REPEATINTERVAL=?, ALWAYSHAPPEN=?, DURATION=?, AUDIOSPEED=?, ADMINSTATE=?, CAP=? where NAME=?":
				"insert into CONFERENCE (NAME, TOPIC, DESCRIPTION, PASSWORD, "+
				"PPASSWORD, HOMEPAGE, ONLINEIMAGE, OFFLINEIMAGE, CONFTYPE, AUDIOBUFFER, PUSHSPEED, SHARESPEED, "+
				"SHAREDFOLDERSIZE, TIMEZONE, STARTTIME, EXPIRETIME, USERMAX, ISREPEAT, REPEATINTERVAL, ALWAYSHAPPEN, "+
				"DURATION, AUDIOSPEED, ADMINSTATE, CAP) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Parameters 1 to 24 follow the same column order in both statements, so one set of
			// calls fills either one. Only the update has parameter 25, its where-clause name.
			ps.setString(1,c.name);
			ps.setString(2,c.topic);
			ps.setString(3,c.description);
			ps.setString(4,c.password);
			ps.setString(5,c.participantPassword);
			ps.setString(6,c.homePage);
			ps.setString(7,c.onlineImg);
			ps.setString(8,c.offlineImg);
			ps.setString(9,c.confType);
			ps.setInt(10,c.audioBuffer);
			ps.setInt(11,c.pushSpeed);
			ps.setInt(12,c.shareSpeed);
			ps.setLong(13,c.sharedFolderSize);
			ps.setString(14,c.timezone);
			// Both times are stored as the text these methods produce, and getConference parses
			// that text back.
			ps.setString(15,c.getStartTimeDB());
			ps.setString(16,c.getExpireTimeDB());
			ps.setInt(17,c.userMax);
			ps.setInt(18,c.repeat?1:0);
			ps.setInt(19,c.repeatInterval);
			ps.setInt(20,c.alwaysHappen?1:0);
			ps.setLong(21,c.duration);
			ps.setString(22,c.audioSpeed);
			ps.setInt(23,c.adminState);
			ps.setInt(24,c.cap);
			if(stored)ps.setString(25,c.name);
			ps.executeUpdate();
			if(!stored){
				ps=con.prepareStatement("insert into CONF_MOD (CONFERENCE, MODERATOR) values (?,?)");
				ps.setString(1,c.name);
				ps.setString(2,c.moderator);
				ps.executeUpdate();
			}
			con.close();
		}catch(SQLException e){
			System.err.println("SQLException: " + e.getMessage());
			return false;
		}
		return true;
	}
}
