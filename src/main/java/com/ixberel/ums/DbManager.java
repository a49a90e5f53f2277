/*
 * Holds database connection settings, loaded from a fixed path at construction, and opens JDBC
 * connections with them. getConnection builds a fresh instance on every call, so it rereads the
 * settings each time before retrying the connect. createTables sets up the USER, ADMINISTRATOR and
 * version tables and records a version value, carrying on past statements that fail.
 */
package com.ixberel.ums;

import com.ixberel.wps.ServerManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DbManager extends unnamed.IniConfig {
	public String dbAddr = "jdbc:mysql://localhost:3306/stums";
	public String dbDriver = "com.mysql.jdbc.Driver";
	public String dbUserName = "stums";
	public String dbUserPwd = "stums";

	private static boolean debug = false;

	transient String path = "wvhome/ums/dbmgr.ini";

	public DbManager() {
		load();
	}

	public synchronized void load() {
		load(path);
	}

	public synchronized void store() {
		store(path);
	}

	public String getDBURL() {
		if(dbAddr.indexOf("/") >= 0){
			return dbAddr;
		}

		ServerManager sermgr = ServerManager.getDefaultInstance();
		return "jdbc:mysql://localhost:" + sermgr.dbPort + "/"
		+ dbAddr;
	}

	/**
	 * Tries up to 10 times and sleeps 300 ms after each failure, so a database that stays down
	 * costs about 3 seconds. Returns null if the driver class is missing or every attempt fails.
	 */
	public static Connection getConnection() {
		DbManager dbmgr = new DbManager();

		String url = dbmgr.getDBURL();
		try {
			Class.forName(dbmgr.dbDriver);
		} catch (ClassNotFoundException ex) {
			System.err.print("ClassNotFoundException: ");
			System.err.println(ex.getMessage());
			return null;
		}
		Connection con = null;

		for (int i = 0; i < 10; i++) {
			try {
				if (debug) {
					System.out.println("\r\ntry to get db connection: "
							+ "\r\nurl=" + url + "\r\nusername="
							+ dbmgr.dbUserName
							+ "\r\n\r\n");
				}
				con = DriverManager.getConnection(url, dbmgr.dbUserName,
						dbmgr.dbUserPwd);
			} catch (Exception e) {
				if (debug) {
					System.out.println("\r\nfailed to open db connection: "
							+ e.toString());
				}
				try {
					Thread.sleep(300);
				} catch (Exception e1) {
				}
				continue;
			}
			break;
		}

		return con;
	}
	
	/**
	 * Works through a new instance rather than this one, so unsaved changes on this object are not
	 * used. Each create runs in its own try, so a create that fails because the table already
	 * exists does not stop later steps; those errors print only in debug mode.
	 */
	public void createTables() {
		DbManager dbmgr = new DbManager();
		String url = dbmgr.getDBURL();
		
		String createUser = "create table USER (NAME varchar(32), DISPLAYNAME varchar(32), PASSWORD varchar(32), EMAIL varchar(32))";
		String createAdministrator = "create table ADMINISTRATOR (NAME varchar(32), PASSWORD varchar(32))";
		String createversion="create table version (version varchar(20))";
		
		try {
			Class.forName(dbmgr.dbDriver);
		} catch (ClassNotFoundException ex) {
			System.err.print("ClassNotFoundException: ");
			System.err.println(ex.getMessage());
		}
		
		try {
			
			Connection con = DriverManager.getConnection(url, dbmgr.dbUserName, dbmgr.dbUserPwd);
			
			try {
				Statement stmt = con.createStatement();
				stmt.executeUpdate(createversion);
				stmt.close();
			}catch(SQLException ex){
				if (debug) {
					System.err.println("SQLException: " + ex.getMessage());
				}
			}
			
			// The version table is emptied before the insert so it holds a single row, whether or
			// not it was just created.
			try{
				Statement stmt = con.createStatement();
				stmt.executeUpdate("truncate table version");
				stmt.close();
				Statement stmt2 = con.createStatement();
				stmt2.executeUpdate("insert into version set version='1.2'");
				stmt2.close();
			}catch(SQLException ex){
				System.err.println("SQLException: " + ex.getMessage());
			}

			try {
				Statement stmt = con.createStatement();
				stmt.executeUpdate(createUser);
				stmt.close();
			} catch (SQLException ex) {
				if (debug) {
					System.err.println("SQLException: " + ex.getMessage());
				}
			}

			try {
				Statement stmt = con.createStatement();
				stmt.executeUpdate(createAdministrator);
				stmt.close();
			} catch (SQLException ex) {
				if (debug) {
					System.err.println("SQLException: " + ex.getMessage());
				}
			} 
			con.close();
		} catch (SQLException ex) {
			if (debug) {
				System.err.println("SQLException: " + ex.getMessage());
			}
		}
		
	}
}
