package com.ixberel.vms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
			PreparedStatement ps=con.prepareStatement("select CONFERENCE.* from CONFERENCE, CONF_MOD "+
				"where CONF_MOD.MODERATOR=? and CONF_MOD.CONFERENCE=CONFERENCE.NAME limit ?,?");
			ps.setString(1,moderator);
			ps.setInt(2,offset);
			ps.setInt(3,count);
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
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
	 * Stores the conference and links it to its moderator. A conference without a name gets a
	 * random one.
	 */
	public boolean createConference(WPConference c){
		if(c.name.length()==0)c.createRandomID();
		try{
			Connection con=new DatabaseConfig().getConnection();
			PreparedStatement ps=con.prepareStatement("insert into CONFERENCE (NAME, TOPIC, DESCRIPTION, PASSWORD, "+
				"PPASSWORD, HOMEPAGE, ONLINEIMAGE, OFFLINEIMAGE, CONFTYPE, AUDIOBUFFER, PUSHSPEED, SHARESPEED, "+
				"SHAREDFOLDERSIZE, TIMEZONE, STARTTIME, EXPIRETIME, USERMAX, ISREPEAT, REPEATINTERVAL, ALWAYSHAPPEN, "+
				"DURATION, AUDIOSPEED, ADMINSTATE, CAP) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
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
			ps.executeUpdate();
			ps=con.prepareStatement("insert into CONF_MOD (CONFERENCE, MODERATOR) values (?,?)");
			ps.setString(1,c.name);
			ps.setString(2,c.moderator);
			ps.executeUpdate();
			con.close();
		}catch(SQLException e){
			System.err.println("SQLException: " + e.getMessage());
			return false;
		}
		return true;
	}
}
