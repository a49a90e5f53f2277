package com.ixberel.wps;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

import com.ixberel.mcp.McpAppConfig;

/**
 * The web server on the web port: the launch servlets and client downloads in the root context
 * "web", and one context per web app, "web/<name>" at "/<name>", each with its WEB-INF/web.xml.
 */
public class WebServer {

    public static Server start() throws IOException {
        // The precompiled pages take their page contexts from the default factory.
        if (JspFactory.getDefaultFactory() == null)
            JspFactory.setDefaultFactory(new JspFactoryImpl());

        ContextHandlerCollection contexts = new ContextHandlerCollection();
        Vector webApps = McpAppConfig.getDefaultInstance().getWebApps();
        for (int i = 0; i < webApps.size(); ++i) {
            String name = (String)webApps.elementAt(i);
            contexts.addHandler(new WebAppContext("web/" + name, "/" + name));
        }
        // Jetty gives the root context at "/" the requests that no app context's path matches.
        contexts.addHandler(new WebAppContext("web", "/"));

        // The port is sysmgr.ini's webPort, 8080 by default.
        Server server = new Server(ServerManager.getDefaultInstance().getWebPort());
        server.setHandler(contexts);
        try {
            server.start();
        } catch (Exception e) {
            // Jetty's start throws Exception. It is wrapped so callers handle only IOException,
            // and only the cause's text is kept.
            throw new IOException("web server: " + e);
        }
        return server;
    }
}
