package com.ixberel.wps;

import unnamed.IniConfig;

/**
 * The server settings (addresses, ports, database port, SMTP host, allowed domains), kept in
 * wvhome/default/sysmgr.ini. "localhost" as an address means the host of the request URL.
 */
public class ServerManager extends IniConfig {
    public String conferenceAddress = "localhost";
    public int conferencePort = 7700;
    public int secureConfPort = 7743;
    public String webAddress = "localhost";
    public int webPort = 8080;
    public int dbPort = 7781;
    public String smtpServer = "127.0.0.1";
    public String encryption = "none";
    /**
     * Hosts whose pages may start a client, comma separated; "ALL" allows any.
     */
    public String allowedDomains = "ALL";

    transient String adminPath = "wvhome/default/sysmgr.ini";

    static ServerManager defaultInstance = null;

    /**
     * Settings loaded from wvhome/default/sysmgr.ini.
     */
    public ServerManager() {
        // Field initializers run first, so this reads wvhome/default/sysmgr.ini. setAdminPath
        // reloads from another file.
        load();
    }

    public static ServerManager getDefaultInstance() {
        if (defaultInstance == null)
            defaultInstance = new ServerManager();
        return defaultInstance;
    }

    /**
     * Changing the path reloads at once, so the fields reflect the new file on return.
     */
    public void setAdminPath(String adminPath) {
        this.adminPath = adminPath;
        load();
    }

    /**
     * Synchronized, so two reloads on the same instance do not interleave their field updates.
     */
    public synchronized void load() {
        load(adminPath);
    }

    public String getConferenceAddress() {
        return conferenceAddress;
    }

    public int getConferencePort() {
        return conferencePort;
    }

    public int getSecureConfPort() {
        return secureConfPort;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public int getWebPort() {
        return webPort;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public String getEncryption() {
        return encryption;
    }
}
