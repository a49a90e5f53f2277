/*
 * Holds database settings loaded from an ini file, plus helpers that open a JDBC connection and
 * create the schema. The constructor loads from path, so every new instance re-reads the file.
 * getConnection and createTables each build a fresh instance and take the URL, driver, user name
 * and password from it. getDBURL turns a bare database name into a MySQL URL on localhost, using
 * the port from ServerManager's default instance.
 */
package com.ixberel.ims;

import com.ixberel.wps.ServerManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import unnamed.IniConfig;

public class DatabaseConfig extends IniConfig
{
  public String dbAddr="jdbc:mysql://localhost:3306/stims";  
  // the JDBC Database URL
  
  public String dbDriver="com.mysql.jdbc.Driver";
  // the JDBC Connection Driver

  public String dbUserName="stims"; 
  // user name used to get a database Connection
  public String dbUserPwd="CHANGE_ME";
  // password used to get a database Connection

  private static boolean debug=false;
  
  transient String path="wvhome/ims/dbmgr.ini";
  
  public DatabaseConfig()
  {
    // Reads the file on every construction, so a changed file is seen by the next getConnection or
    // createTables call.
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
    if (dbAddr.indexOf("/")>=0) return dbAddr;
    return "jdbc:mysql://localhost:"+ServerManager.getDefaultInstance().dbPort+"/"+dbAddr;
  }
  
  /**
   * Returns null when the driver class is missing or all ten attempts fail, so callers must check
   * for null. Ten 300 ms sleeps add up to about 3 seconds in the worst case, because a sleep also
   * follows the last failure.
   */
  static public Connection getConnection()
  {
    Connection conn=null;
    DatabaseConfig cfg = new DatabaseConfig();
    String url=cfg.getDBURL();
    
    try {
      // Loading the driver class lets older JDBC drivers register themselves with DriverManager
      // before getConnection is called.
      Class.forName(cfg.dbDriver);
    } catch(ClassNotFoundException e) {
      System.err.print("ClassNotFoundException: ");
      System.err.println(e.getMessage());
      return null;
    } 
    // try up to 10 times, sleeping 0.3secs after each failed attempt
    final int RETRY_TIME = 10;
    final int RETRY_SLEEP_TIME = 300;
    for (int i=0; i<RETRY_TIME; i++) {
      try {
        if (debug) System.out.println("\r\ntry to get db connection: \r\n"
                                      +"url="+url
                                      +"\r\n"
                                      +"username="+cfg.dbUserName
                                      +"\r\n"
                                      +"pwd=***"
                                      +"\r\n\r\n");
        conn=DriverManager.getConnection(url,cfg.dbUserName,cfg.dbUserPwd);
        // Keeps the first connection that opens and stops retrying.
        break;
      } catch(Exception e) {
        if (debug) System.out.println("\r\nfailed to open db connection: "+e.toString());
        try {
          Thread.sleep(RETRY_SLEEP_TIME);
        } catch(Exception ee) {}
      }
    }
    
    return conn;
  }
  
  /**
   * Ignores this instance's fields and reads the settings from a freshly loaded config.
   */
  public void createTables()
  {
    DatabaseConfig cfg = new DatabaseConfig();
    String url=cfg.getDBURL();
    
    try {
      // A missing driver is only printed; the connection attempt below then fails and is handled
      // by the outer catch.
      Class.forName(cfg.dbDriver);
    } catch(ClassNotFoundException e) {
      System.err.print("ClassNotFoundException: ");
      System.err.println(e.getMessage());
    }
    
    String user_friend_sql="create table USER_FRIEND ("+
      "USER varchar(32), "+
      "FRIEND varchar(32)"+
      ")";
    
    String administrator_sql="create table ADMINISTRATOR ("+
      "NAME varchar(32), "+
      "PASSWORD varchar(32)"+
      ")";
    
    String conf_mod_sql="create table CONF_MOD ("+
      "CONFERENCE varchar(32), "+
      "MODERATOR varchar(32)"+
      ")";
    
    String moderator2_sql="create table MODERATOR2 ("+
      "NAME varchar(32), "+
      "DISPLAYNAME varchar(32), "+
      "PASSWORD varchar(32), "+
      "SEATLIMIT int, "+
      "DISKQUOTA int, "+
      "MODERATOR int, "+
      "STATUS int"+
      ")";
    
    String conference_sql="create table CONFERENCE ("+
      "NAME varchar(32), "+
      "TOPIC varchar(255), "+
      "DESCRIPTION varchar(255), "+
      "ACCESSCODE varchar(32), "+
      "PASSWORD varchar(32), "+
      "PPASSWORD varchar(32), "+
      "HOMEPAGE varchar(255), "+
      "ONLINEIMAGE varchar(255), "+
      "OFFLINEIMAGE varchar(255), "+
      "CONFTYPE varchar(32), "+
      "MSGOFDAY varchar(255), "+
      "AUDIOBUFFER int, "+
      "PUSHSPEED int, "+
      "SHARESPEED int, "+
      "SHAREDFOLDERSIZE int, "+
      "TIMEZONE varchar(3), "+
      "STARTTIME TIMESTAMP, "+
      "EXPIRETIME DATE, "+
      "USERMAX int, "+
      "ISREPEAT int, "+
      "REPEATINTERVAL int, "+
      "ALWAYSHAPPEN int, "+
      "DURATION int, "+
      "AUDIOSPEED varchar(10), "+ // 采样率
      "ADMINSTATE int, "+
      "TYPE varchar(10), "+
      "CAP int"+
      ")";
    
    String version_sql="create table version ("+
      "version varchar(20)"+
      ")";
    
    // If the connection cannot be opened, no table is created and the error is printed only in
    // debug mode.
    try {
      Connection connection = DriverManager.getConnection(url,
                                     cfg.dbUserName,
                                     cfg.dbUserPwd);
                                     
      try {
        Statement statement = connection.createStatement();
        // Each statement has its own try, so a failure such as an existing table is skipped and
        // the remaining tables are still attempted.
        statement.executeUpdate(version_sql);
        statement.close();
      }
      catch (SQLException e) {
      	if (debug) System.err.println("SQLException: "+e.getMessage());
      } 
      
      try {
        Statement statement = connection.createStatement();
        // Truncating before the insert leaves exactly one row, version 1.2, on every run; if the
        // truncate fails, the insert in the same try is skipped. Errors here are printed even when
        // debug is off.
        statement.executeUpdate("truncate table version");
        statement.close();
        statement = connection.createStatement();
        statement.executeUpdate("insert into version set version='1.2'");
        statement.close();
      }
      catch (SQLException e) {
      	System.err.println("SQLException: "+e.getMessage());
      }      

      try {
        Statement statement = connection.createStatement();
        statement.executeUpdate(conference_sql);
        statement.close();
      }
      catch (SQLException e) {
      	if (debug) System.err.println("SQLException: "+e.getMessage());
      } 
      
      try {
        Statement statement = connection.createStatement();
        statement.executeUpdate(conf_mod_sql);
        statement.close();
      }
      catch (SQLException e) {
      	if (debug) System.err.println("SQLException: "+e.getMessage());
      }     
      try {
        Statement statement = connection.createStatement();
        statement.executeUpdate(moderator2_sql);
        statement.close();
      }
      catch (SQLException e) {
      	if (debug) System.err.println("SQLException: "+e.getMessage());
      }          
      
      try {
        Statement statement = connection.createStatement();
        statement.executeUpdate(administrator_sql);
        statement.close();
      }
      catch (SQLException e) {
      	if (debug) System.err.println("SQLException: "+e.getMessage());
      }     

      try {
        Statement statement = connection.createStatement();
        statement.executeUpdate(user_friend_sql);
        statement.close();
      }
      catch (SQLException e) {
      	if (debug) System.err.println("SQLException: "+e.getMessage());
      }     
      
      connection.close();                      
    }
    catch (SQLException e) {
      if (debug) System.err.println("SQLException: "+e.getMessage());
    }
  }
}
