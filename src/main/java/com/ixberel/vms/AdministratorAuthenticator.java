package com.ixberel.vms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The EMS administrator: the login check and the update of the one ADMINISTRATOR row.
 */
public class AdministratorAuthenticator{
	public AdministratorAuthenticator(){}

	/**
	 * True when name and password are the stored administrator's. While the table has no row,
	 * the default administrator is the one checked.
	 */
	public boolean checkPassword(String name, String password){
		Administrator a=Administrator.getDefaultInstance();
		try{
			Connection con=new DatabaseConfig().getConnection();
			Statement st=con.createStatement();
			// Only the first row is read, whatever order the database returns.
			ResultSet rs=st.executeQuery("select NAME, PASSWORD from ADMINISTRATOR");
			if(rs.next()){
				a.name=rs.getString("NAME");
				a.password=rs.getString("PASSWORD");
			}
			con.close();
		}catch(SQLException e){
			System.err.println("SQLException: " + e.getMessage());
			// A database failure refuses the login.
			return false;
		}
		return a.name.equals(name)&&a.password.equals(password);
	}

	public boolean updateAdministrator(Administrator a){
		try{
			Connection con=new DatabaseConfig().getConnection();
			// There is no where clause, so every row gets the new name and password.
			PreparedStatement ps=con.prepareStatement("update ADMINISTRATOR set NAME=?, PASSWORD=?");
			ps.setString(1,a.name);
			ps.setString(2,a.password);
			// Nothing was updated, so the table was empty; the first save inserts the one row.
			if(ps.executeUpdate()==0){
				ps=con.prepareStatement("insert into ADMINISTRATOR (NAME, PASSWORD) values (?,?)");
				ps.setString(1,a.name);
				ps.setString(2,a.password);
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
