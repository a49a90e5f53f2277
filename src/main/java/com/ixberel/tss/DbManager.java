/*
 * Holds the JDBC connection settings, which the constructor loads from an ini file, and uses them
 * to open connections and to create the schema. getConnection builds a fresh instance, resolves
 * the URL through getDBURL, loads the driver class and tries to connect up to ten times.
 * createTables reads the version table. When no version row is found, it creates the version,
 * EVENT and EVENT_USER tables. It then rewrites the version table so that it holds a single row.
 */
package com.ixberel.tss;

import com.ixberel.wps.ServerManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 Class to create db tables.
 */
public class DbManager extends unnamed.IniConfig
{
	/**
	 * getDBURL treats a value without a slash as a bare database name; this default contains
	 * slashes, so it is used as given.
	 */
	public String dbAddr = "jdbc:mysql://localhost:3306/sttss";
	public String dbDriver = "com.mysql.jdbc.Driver";
	public String dbUserName = "sttss";
	public String dbUserPwd = "changeme";
	/**
	 * Only when this is true are connection attempts and table-creation errors printed; nothing in
	 * this class changes it.
	 */
	private static boolean debug = false;

	transient String path = "wvhome/tss/dbmgr.ini";

	/**
	 * Each row ties a UserID to an EventID, with TeacherYN an int flag.
	 */
	String createEventUser = "create table EVENT_USER (EventID varchar(32), UserID varchar(32), TeacherYN int)";
	String createEvent = "create table EVENT (EventID varchar(32), StartTime TIMESTAMP, TIMEZONE varchar(3), ClassLength int, MeetAtBeginningYN int,MeetAtEndYN int)";

	String createVersion = "create table version (version varchar(20))";

	public DbManager()
	{
		// getConnection and createTables each construct a new instance, so every call rereads the
		// settings file through this load.
		load();
	}

	public synchronized void load()
	{
		load(path);
	}

	public synchronized void store()
	{
		store(path);
	}
	
	public String getDBURL()
	{
		// A bare database name is resolved on localhost, using the
		// db port value in ServerManager
		if (dbAddr.indexOf("/") < 0)
			return "jdbc:mysql://localhost:"+ServerManager.getDefaultInstance().dbPort+"/" + dbAddr;
		else
			return dbAddr;
	}

	/**
	 * Returns null when the driver class cannot be loaded or when all ten attempts fail, so
	 * callers must check. The worst case adds ten 300 ms pauses, about 3 seconds, on top of the
	 * connect time itself.
	 */
	public static Connection getConnection()
	{
		DbManager db = new DbManager();

		String url = db.getDBURL();
		Connection con = null;
		
		try
		{
			Class.forName(db.dbDriver);
		}
		catch (ClassNotFoundException e)
		{
			System.err.print("ClassNotFoundException: ");
			System.err.println(e.getMessage());
			return null;
		}
			
		int i;
		for (i=0; i<10; i++)
		{
			try
			{
				if (debug)
					System.out.println("\r\ntry to get db connection: \r\nurl=" + url + "\r\nusername=" + db.dbUserName + "\r\npwd=****\r\n\r\n");
				con = java.sql.DriverManager.getConnection(url, db.dbUserName, db.dbUserPwd);
				break;
			}
			catch (Exception we)
			{
				if (debug)
					System.out.println("\r\nfailed to open db connection: "  + we.toString());
				try
				{
					Thread.sleep(300);
				}
				catch (Exception e) {}
			}
		}
		return con;
	}

	/**
	 * Uses a new DbManager's settings rather than this instance's fields. A missing driver is only
	 * logged; the connect call that follows then fails and is reported as an SQLException.
	 */
	public void createTables()
	{
		DbManager db = new DbManager();

		String url = db.getDBURL();
		
		java.sql.Connection con = null;
		try
		{
			Class.forName(db.dbDriver);
		}
		catch (ClassNotFoundException e)
		{
			System.err.print("ClassNotFoundException: ");
			System.err.println(e.getMessage());
		}
			
		try
		{
			con = java.sql.DriverManager.getConnection(url, db.dbUserName, db.dbUserPwd);

			// A null result means the version table is missing or empty, because dbQueryVersion
			// swallows query errors.
			String ver = dbQueryVersion(con);
			if (ver == null)
			{
				newTables(con);
			}
			try
			{
				Statement statement = con.createStatement();
				// Truncating before the insert leaves exactly one row, '1.0', no matter how many
				// rows were there before.
				statement.executeUpdate("truncate table version");
				statement.close();

				Statement statement2 = con.createStatement();
				statement2.executeUpdate("insert into version set version='1.0'");
				statement2.close();
			}
			catch (java.sql.SQLException we)
			{
				System.err.println("SQLException: " + we.getMessage());
			}
			con.close();
		}
		catch (java.sql.SQLException we)
		{
			System.err.println("SQLException: " + we.getMessage());
			try { if (con != null) con.close(); } catch (java.sql.SQLException e) {}
		}
	}

	/**
	 * Each CREATE runs in its own try block, so a failure on one table, for example because it
	 * already exists, does not stop the others.
	 */
	void newTables(java.sql.Connection con)
	{
		try
		{
			Statement statement = con.createStatement();
			statement.executeUpdate(createVersion);
			statement.close();
		}
		catch (java.sql.SQLException we)
		{
			if (debug)
			System.err.println("SQLException: " + we.getMessage());
		}
		try
		{
			Statement statement = con.createStatement();
			statement.executeUpdate(createEvent);
			statement.close();
		}
		catch (java.sql.SQLException we)
		{
			if (debug)
			System.err.println("SQLException: " + we.getMessage());
		}
		try
		{
			Statement statement = con.createStatement();
			statement.executeUpdate(createEventUser);
			statement.close();
		}
		catch (java.sql.SQLException we)
		{
			if (debug)
			System.err.println("SQLException: " + we.getMessage());
		}

	}
	
	
	/**
	 * Returns the VERSION column of the first row, or null when the table is empty or the query
	 * fails. Only a failure of createStatement itself propagates; closing the statement also
	 * closes its ResultSet.
	 */
	String dbQueryVersion(java.sql.Connection con) throws SQLException
	{
		String query = "select * from version ";
		String version = null;
		Statement statement = con.createStatement();

		try
		{
			ResultSet res = statement.executeQuery(query);

			if (res.next())
			{
				version = res.getString("VERSION");
			}
		}
		catch (java.sql.SQLException e)
		{
		}
		
		statement.close();
		return version;
	}
	
}
