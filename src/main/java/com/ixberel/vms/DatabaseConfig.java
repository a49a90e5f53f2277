/*
 * Holds JDBC connection settings and the schema of the conference tables. The constructor fills
 * the public url, driver, user and password fields from a settings file through the inherited
 * loadFile, so the defaults below apply only where the file is absent or omits an element.
 * getConnection opens a connection with those settings. initDatabase reads the version table,
 * creates every table when no version is found, then records version 1.0.
 */
package com.ixberel.vms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseConfig extends XmlBeanLoader{
	public String url="jdbc:mysql://localhost:7781/stvms";
	public String driver="com.mysql.jdbc.Driver";
	public String user="stmcp";
	public String password="pass"; 
	private static boolean debug=false;
	
	/**
	 * Transient and not public, so a settings file cannot overwrite this path: getFields lists
	 * only public fields and setFieldFromString skips transient ones.
	 */
	transient String configPath="wvhome/vms/dbmgr.ini";
	String adminTableSql = "create table ADMINISTRATOR (NAME varchar(32), PASSWORD varchar(32)) CHARACTER SET utf8;";
	String confModTableSql = "create table CONF_MOD (CONFERENCE varchar(32), MODERATOR varchar(32)) CHARACTER SET utf8;" ;

	String moderatorTableSql = "create table MODERATOR2 (NAME varchar(32), PASSWORD varchar(32), SEATLIMIT int, DISKQUOTA int) CHARACTER SET utf8;";

	String conferenceTableSql="create table CONFERENCE (NAME varchar(32), TOPIC varchar(255), DESCRIPTION varchar(255), "+
														"PASSWORD varchar(32), PPASSWORD varchar(32), HOMEPAGE varchar(255), ONLINEIMAGE varchar(255), OFFLINEIMAGE varchar(255), "+
														"CONFTYPE varchar(32), MSGOFDAY varchar(255), AUDIOBUFFER int, PUSHSPEED int, SHARESPEED int, SHAREDFOLDERSIZE int, "+
														"TIMEZONE varchar(3), STARTTIME TIMESTAMP, EXPIRETIME DATE, USERMAX int, ISREPEAT int, REPEATINTERVAL int, "+
														"ALWAYSHAPPEN int, DURATION int, AUDIOSPEED varchar(10), ADMINSTATE int, CAP int) "+
														" CHARACTER SET utf8;";

																
 String versionTableSql="create table version (version varchar(20)) CHARACTER SET utf8;";


   
	public DatabaseConfig(){
		super();
		loadConfig();
	}
    /**
     * Any field the file does not name keeps its current value, so a reload only overwrites what
     * the file lists.
     */
    public synchronized void loadConfig(){
		loadFile(configPath);
	}
    
	public String getConnectionUrl(){
	  if( url.indexOf("/") >= 0) return url;
	  else return "jdbc:mysql://localhost:7781/"+url;
	}
	public Connection getConnection() throws SQLException{
		try{
			// A missing driver class is rethrown as an SQLException, so callers handle a single
			// exception type.
			Class.forName(driver);
		}catch(ClassNotFoundException e){
			throw new SQLException("ClassNotFoundException: "+e.getMessage());
		}
		return DriverManager.getConnection(getConnectionUrl(), user, password);
	}
	public void initDatabase(){
								   		// A new instance rereads the settings file, so this
								   		// connects with the file's values rather than with changes
								   		// made to this object's fields.
								   		DatabaseConfig config = new DatabaseConfig();
								    	String url =config.getConnectionUrl();

											try {
				 								Class.forName(config.driver);
				 								} catch(java.lang.ClassNotFoundException e) {
							 							// Only printed; execution goes on to the connect
							 							// attempt, whose SQLException, if any, the outer
							 							// catch prints.
							 							System.err.print("ClassNotFoundException: ");
							 								System.err.println(e.getMessage());
				 								}

											Connection con = null;
											try{
												con = DriverManager.getConnection(url, config.user, config.password);
												
												// getVersion gives null both when the version table
												// is missing and when it is empty, and either case
												// runs createTables.
												String version=getVersion(con);
												
												// a missing version table means the schema has not been created yet
												if(version==null){
													createTables(con);
												}
												
												
												// Runs on every call, whether or not tables were
												// just created, and leaves the single row '1.0'; a
												// failure here is printed and the connection is
												// still closed.
												try{
												Statement st = con.createStatement();
												st.executeUpdate("truncate table version");
												st.close();
												Statement st1 = con.createStatement();
												st1.executeUpdate("insert into version set version='1.0'");
												st1.close();
												
												}catch(SQLException x){
												System.err.println("SQLException: " + x.getMessage());
												}
												
												con.close();

											}catch(SQLException e){
												System.err.println("SQLException: " + e.getMessage());
												try{ if(con!=null)con.close(); }catch(SQLException x){}
											}
										}
	/**
	 * Runs the VERSION, CONFERENCE, CONF_MOD, MODERATOR2 and ADMINISTRATOR statements, each in its
	 * own try so one failure, such as a table that already exists, does not stop the rest; errors
	 * print only while debug is true.
	 */
	void createTables(Connection con){
			try{
				Statement st = con.createStatement();
				st.executeUpdate(versionTableSql);
				st.close();
			}catch(SQLException e2){
				if(debug)System.err.println("SQLException: " + e2.getMessage());
			}
			try{
				Statement st = con.createStatement();
				st.executeUpdate(conferenceTableSql);
				st.close();
			}catch(SQLException e2){
				if(debug)System.err.println("SQLException: " + e2.getMessage());
			}
			try{
				Statement st = con.createStatement();
				st.executeUpdate(confModTableSql);
				st.close();
			}catch(SQLException e2){
				if(debug)System.err.println("SQLException: " + e2.getMessage());
			}
			try{
				Statement st = con.createStatement();
				st.executeUpdate(moderatorTableSql);
				st.close();
			}catch(SQLException e2){
				if(debug)System.err.println("SQLException: " + e2.getMessage());
			}
			try{
				Statement st = con.createStatement();
				st.executeUpdate(adminTableSql);
				st.close();
			}catch(SQLException e2){
				if(debug)System.err.println("SQLException: " + e2.getMessage());
			}

										
	}
	/**
	 * Reads VERSION from the first row, or gives null when the table is empty or the query fails,
	 * e.g. because the table does not exist; only a failure to create the Statement is thrown.
	 * JDBC matches column labels ignoring case.
	 */
	String getVersion(Connection con)throws SQLException{
		String version=null;
									Statement s = con.createStatement();
									try{
										ResultSet rs = s.executeQuery("select * from version ");
										if(rs.next()){
												version=rs.getString("VERSION");
										}
										
									}catch(SQLException x){
									}
									s.close();
									return version;
	}
}
