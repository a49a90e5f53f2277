/*
 * Holds directory connection settings that are read and written through the inherited load(path)
 * and store(path), and derives LDAP URLs and distinguished names from them. updateValues must run
 * after the settings change, as load and copy do, because the transient URL and DN fields are
 * computed only there. getDefaultInstance creates and loads one shared instance on first use.
 * getCTX opens a bound directory context either as the configured admin or as a given user.
 */
package com.ixberel.ums;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;

/**
 * This class contains all the information for connecting to AD.
 */
public class AdConfig extends unnamed.IniConfig {
	public static AdConfig defaultInstance = null;

	public String adServer = "localhost";

	public String adDomain = "company.com";

	public String adAdminName = "Administrator";

	public String adAdminPass = "";

	public transient String ldapURL;

	public transient String ldapsURL;

	public transient String baseDN;

	public transient String adminDN; // could be different from 'cn=' + adAdminName + ",CN=Users,"
														// + baseDN;

	public boolean adUseSSL = false;

	public boolean adUseUPN = true;

	public String adLanguage = "en";

	public String adUserGroup = "CIMeeting";

	public String adModeratorGroup = "CIMeetingModerator";

 	transient String path = "wvhome/default/admgr.ini";

	/**
	 * Copies only the admin name, password, domain, server and SSL flag, then recomputes the
	 * derived fields. The UPN, language and group settings are not copied.
	 */
	public void copy(AdConfig other) {
		adAdminName = other.getAdAdminName();
		adAdminPass = other.getAdAdminPass();
		adDomain = other.getAdDomain();
		adServer = other.getAdServer();
		adUseSSL = other.isAdUseSSL();
		updateValues();
	}

	/**
	 * Builds URLs on ports 389 and 636 and turns a dotted domain into a DN, so "example.com" gives
	 * "dc=example,dc=com". A domain or admin name that already contains "=" is kept unchanged as a
	 * DN. A plain admin name such as "Administrator" becomes "cn=Administrator,CN=Users," followed
	 * by the base DN.
	 */
	void updateValues() {
		ldapURL = "ldap://" + adServer + ":389";
		ldapsURL = "ldaps://" + adServer + ":636";

		if (adDomain.indexOf("=") < 0) {
			// the domain is in dotted form, e.g. example.com
			int i = 0;
			baseDN = "";
			int j;
			while ((j = adDomain.indexOf(".", i)) > 0) {
				baseDN += "dc=" + adDomain.substring(i, j) + ",";
				i = j + 1;
			}
			baseDN += "dc=" + adDomain.substring(i);
		} else {
			baseDN = adDomain;
		}

		if (adAdminName.indexOf("=") < 0) {
			adminDN = "cn=" + adAdminName + ",CN=Users," + baseDN;
		} else {
			adminDN = adAdminName;
		}
	}

	public AdConfig() {
	}

	/**
	 * The derived fields are recomputed after loading so they match the settings just read.
	 */
	public synchronized void load() {
		load(path);
		updateValues();
	}

	public synchronized void store() {
		store(path);
	}

	public static AdConfig getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new AdConfig();
			defaultInstance.load();
		}
		return defaultInstance;
	}

	/**
	 * Binds with simple authentication as this instance's adminDN and adAdminPass; a bind failure
	 * is printed and returns null. With SSL on, the JVM-wide trust store property is first set to
	 * lib/cacerts, which affects every later SSL connection in the process.
	 */
	public DirContext getCTX() {
		AdConfig.getDefaultInstance();

		Hashtable env = new Hashtable(11);
		InitialLdapContext ctx = null;
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

		if (adUseSSL) {
			System.setProperty("javax.net.ssl.trustStore", "lib/cacerts");
			env.put(Context.PROVIDER_URL, ldapsURL);
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		} else {
			env.put(Context.PROVIDER_URL, ldapURL);
		}
		env.put(Context.SECURITY_AUTHENTICATION, "simple"); // simple security authentication
		env.put(Context.SECURITY_PRINCIPAL, adminDN);
		env.put(Context.SECURITY_CREDENTIALS, adAdminPass);
		try {
			ctx = new InitialLdapContext(env, null);
		} catch (NamingException exc) {
			System.err.println("Problem getting attribute: " + exc);
		}
		return ctx;
	}

	/**
	 * Uses the same connection setup as getCTX() but binds as the given DN and password. Any
	 * NamingException, such as rejected credentials, returns null.
	 */
	public DirContext getCTX(String userDn, String password) {
		Hashtable env = new Hashtable(11);
		InitialDirContext ctx = null;
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

		if (adUseSSL) {
			System.setProperty("javax.net.ssl.trustStore", "lib/cacerts");
			env.put(Context.PROVIDER_URL, ldapsURL);
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		} else {
			env.put(Context.PROVIDER_URL, ldapURL);
		}
		env.put(Context.SECURITY_AUTHENTICATION, "simple"); // simple security authentication
		env.put(Context.SECURITY_PRINCIPAL, userDn);
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			ctx = new InitialDirContext(env);
		} catch (NamingException exc) {
			return null;
		}
		return ctx;
	}

	/**
	 * Getting the default instance loads the settings, and store then writes them back to the same
	 * path.
	 */
	public static void main(String[] args) {
		AdConfig config = AdConfig.getDefaultInstance();
		config.store();
	}

	public String getAdAdminName() {
		return adAdminName;
	}

	public String getAdAdminPass() {
		return adAdminPass;
	}

	public String getAdDomain() {
		return adDomain;
	}

	public String getAdminDN() {
		return adminDN;
	}

	public String getAdServer() {
		return adServer;
	}

	public boolean isAdUseSSL() {
		return adUseSSL;
	}

	public void setAdAdminName(String adAdminName) {
		this.adAdminName = adAdminName;
	}

	public void setAdAdminPass(String adAdminPass) {
		this.adAdminPass = adAdminPass;
	}

	public void setAdDomain(String adDomain) {
		this.adDomain = adDomain;
	}

	public void setAdminDN(String adminDN) {
		this.adminDN = adminDN;
	}

	public void setAdServer(String adServer) {
		this.adServer = adServer;
	}

	public void setAdUseSSL(boolean adUseSSL) {
		this.adUseSSL = adUseSSL;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public String getLdapsURL() {
		return ldapsURL;
	}

	public String getLdapURL() {
		return ldapURL;
	}

	public boolean isAdUseUPN() {
		return adUseUPN;
	}

	public void setAdUseUPN(boolean adUseUPN) {
		this.adUseUPN = adUseUPN;
	}

	public String getAdLanguage() {
		return adLanguage;
	}

	public void setAdLanguage(String adLanguage) {
		this.adLanguage = adLanguage;
	}

	public String getAdUserGroup() {
		return adUserGroup;
	}

	public void setAdUserGroup(String adUserGroup) {
		this.adUserGroup = adUserGroup;
	}
	
	public String getAdModeratorGroup() {
		return adModeratorGroup;
	}

	public void setAdModeratorGroup(String adModeratorGroup) {
		this.adModeratorGroup = adModeratorGroup;
	}
	
}
