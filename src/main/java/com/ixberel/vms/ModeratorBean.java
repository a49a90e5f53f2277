package com.ixberel.vms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * EMS moderators, rows of MODERATOR2: lookup, login check and password change.
 */
public class ModeratorBean{
	public ModeratorBean(){}

	/**
	 * Returns null when there is no such moderator.
	 */
	public Moderator getModerator(String name){
		Moderator m=null;
		try{
			Connection con=new DatabaseConfig().getConnection();
			PreparedStatement ps=con.prepareStatement("select * from MODERATOR2 where NAME=?");
			ps.setString(1,name);
			ResultSet rs=ps.executeQuery();
			if(rs.next()){
				// Only name, password, seat limit and disk quota are filled.
				m=new Moderator();
				m.name=rs.getString("NAME");
				m.password=rs.getString("PASSWORD");
				m.seatLimit=rs.getInt("SEATLIMIT");
				m.diskQuota=rs.getInt("DISKQUOTA");
			}
			con.close();
		}catch(SQLException e){
			// A database error gives null, the same as an unknown name.
			System.err.println("SQLException: " + e.getMessage());
		}
		return m;
	}

	public boolean checkPassword(String name, String password){
		Moderator m=getModerator(name);
		// False for an unknown name and for a stored null password, even when the given password
		// is null.
		return m!=null&&m.password!=null&&m.password.equals(password);
	}

	/**
	 * Stores the moderator's new password; false when no row has its name.
	 */
	public boolean updateModerator(Moderator m){
		boolean result=false;
		try{
			Connection con=new DatabaseConfig().getConnection();
			// Only the password changes; the name just selects the row.
			PreparedStatement ps=con.prepareStatement("update MODERATOR2 set PASSWORD=? where NAME=?");
			ps.setString(1,m.password);
			ps.setString(2,m.name);
			result=ps.executeUpdate()>0;
			con.close();
		}catch(SQLException e){
			System.err.println("SQLException: " + e.getMessage());
		}
		return result;
	}
}
