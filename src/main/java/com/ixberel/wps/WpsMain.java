package com.ixberel.wps;

import com.ixberel.ims.DatabaseConfig;
import com.ixberel.mcp.McpAppConfig;
import com.ixberel.mcp.McpLauncher;
import com.ixberel.mcp.McpRegistry;
import com.ixberel.tss.MeetingScheduler;
import com.ixberel.ums.UmsStarter;
import com.ixberel.vms.DatabaseInitializer;
import com.ixberel.vms.VMSAppModule;
import com.ixberel.wpsapp.WPSAppModule;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

/**
 * The start of the conference server, run from the project root: loads the settings, starts the
 * server and the MCP apps of apps.ini, creates the web apps' tables and accepts connections on the
 * conference port.
 */
public class WpsMain {

    public static void main(String[] args) throws Exception {
        start();
        // the server runs until the process is stopped
        Thread.currentThread().join();
    }

    public static WpsServer start() throws IOException {
        // This loads sysmgr.ini before anything else reads the settings.
        ServerManager sm = ServerManager.getDefaultInstance();
        final WpsServer server = new WpsServer();
        server.start();

        McpAppConfig apps = McpAppConfig.getDefaultInstance();
        Vector prefixes = apps.getMcpApps();
        for (int i = 0; i < prefixes.size(); i++) {
            String prefix = (String) prefixes.elementAt(i);
            McpLauncher launcher = newLauncher(prefix);
            // A prefix that newLauncher does not know is skipped and never registered.
            if (launcher == null)
                continue;
            // It is registered before it starts, so the registry holds the launcher from the
            // moment it runs.
            McpRegistry.getInstance().register(prefix, launcher);
            launcher.start();
        }
        Vector webApps = apps.getWebApps();
        // The tables are created after the apps start and before the web server serves their
        // pages.
        if (webApps.contains("ems_en"))
            new DatabaseInitializer().initialize();
        if (webApps.contains("ims_en"))
            new DatabaseConfig().createTables();

        WebServer.start();

        // The conference port opens last. If it is in use, this throws while the web server is
        // already running.
        final ServerSocket listener = new ServerSocket(sm.getConferencePort());
        Thread accept = new Thread() {
            public void run() {
                try {
                    // Each accepted socket goes to the server's connection check. An accept
                    // failure ends the loop and, with it, the listening.
                    while (true)
                        server.startConnectionCheckThread(listener.accept(), true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // This thread is a daemon, so main's join on itself is what keeps the process alive.
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /**
     * The launcher of the app an apps.ini prefix names.
     */
    static McpLauncher newLauncher(String prefix) {
        // Any other prefix gives null.
        if (prefix.equals("wp"))
            return new WPSAppModule();
        if (prefix.equals("um"))
            return new UmsStarter();
        if (prefix.equals("ts"))
            return new MeetingScheduler("ts");
        if (prefix.equals("em"))
            return new VMSAppModule();
        return null;
    }
}
