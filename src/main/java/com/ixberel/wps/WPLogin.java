/*
 * Servlet that answers a login request with a page or settings block that starts a conference
 * client. processRequest handles one request at a time. It checks the referer host against the
 * allowed domains, copies the request parameters into instance fields, and then picks a handler by
 * operating system and browser. Windows Internet Explorer gets an HTML OBJECT tag, other Windows
 * browsers get plain key="value" lines, and Mac Safari gets an embed tag. All three handlers work
 * out the hosts, the conference server address, four lines from a properties file and a session
 * id. The two HTML handlers then append a launch page or the generic login page.
 */
package com.ixberel.wps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import unnamed.HttpHelper;

public class WPLogin extends HttpServlet {
    /**
     * These fields hold the current request's parameters. fetchParameters writes them and the
     * handlers read them.
     */
    protected String appServer;
    protected String mcpApp;
    protected String conference;
    protected String conferenceSID;

    protected String language;
    protected String userName;
    protected String style;
    protected String forceAll;
    protected String csprotocol;
    protected String session;
    protected String addShortcuts;

    boolean isDomainAllowed(HttpServletRequest request) {
	Vector v = SessionRegistry.getAllowedDomains();
	// An empty list, or one whose first entry is "ALL" in any case, allows every request.
	// Otherwise the referer header must be present, must parse as a URL, and its host must equal
	// one entry, ignoring case.
	if (v.size() > 0 && !"ALL".equalsIgnoreCase((String)v.elementAt(0))) {
	    String referer = request.getHeader("referer");
	    if (referer == null) {
		return false;
	    }

	    String host;
	    try {
		// A relative or garbled referer throws MalformedURLException and is denied.
		URL url = new URL(referer);
		host = url.getHost();
	    } catch (MalformedURLException exception) {
		return false;
	    }

	    boolean found = false;
	    for (int i = 0; i < v.size(); ++i) {
		String s = (String)v.elementAt(i);
		if (host.equalsIgnoreCase(s)) {
		    found = true;
		    break;
		}
	    }
	    if (found == false) {
		return false;
	    }

	    return true;
	} else {
	    return true;
	}
    }

    /**
     * Fetch the request parameters.
     *
     * @return true if reading parameter succeeds
     */
    protected boolean fetchParameters(HttpServletRequest request) {
	// This method always returns true, so the second denial branch in processRequest is not taken.
	csprotocol = HttpHelper.getParameter(request, "csprotocol", "auto");
	appServer = HttpHelper.getParameter(request, "appServer", "");
	mcpApp = HttpHelper.getParameter(request, "mcpApp", "");
	// The conference is the mcpApp value followed by the conference value: mcpApp "sales/" and
	// conference "q3" give "sales/q3".
	conference = mcpApp + HttpHelper.getParameter(request, "conference", "");
	conferenceSID = HttpHelper.getParameter(request, "conf-password", "");
	language = HttpHelper.getParameter(request, "language", "");
	userName = HttpHelper.getParameter(request, "user-name", "");
	style = HttpHelper.getParameter(request, "style", "default");
	forceAll = HttpHelper.getParameter(request, "forceAll", "false");
	session = HttpHelper.getParameter(request, "session", "");
	addShortcuts = HttpHelper.getParameter(request, "addShortcuts", "true");

	return true;
    }

    /**
     * Escape a value for use inside an HTML attribute.
     */
    private static String escapeHtml(String value) {
	// & is replaced first so the & inside the later entities is not escaped again. String.valueOf
	// turns null into the text "null".
	return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
	    .replace("\"", "&quot;").replace("'", "&#39;");
    }

    void handleWinMozillaClient(HttpServletRequest request, HttpServletResponse response)
	throws IOException {
	// Settings go out as key="value" lines ending in CR LF, with values written exactly as they
	// are and not escaped.
	response.setContentType("application/x-stwp-sts");
	PrintWriter out = response.getWriter();
	ServerManager smgr = ServerManager.getDefaultInstance();

	boolean encrypted = false;
	if ("ssl".equalsIgnoreCase(smgr.getEncryption())) {
	    encrypted = true;
	}

	// The conference host is the request URL's host unless the server manager's conference address
	// is something other than "localhost". The web host follows the same rule using the web
	// address.
	URL url = new URL(HttpUtils.getRequestURL(request).toString());
	String host = url.getHost();
	if (!smgr.conferenceAddress.equals("localhost")) {
	    host = smgr.getConferenceAddress();
	}

	String webHost = url.getHost();
	if (!smgr.webAddress.equals("localhost")) {
	    webHost = smgr.getWebAddress();
	}

	// A web host h with web port 8080 gives "h:8080", which becomes appServer when no appServer
	// parameter was given.
	String defaultURL = webHost +  ':' + smgr.getWebPort();
	if (appServer.length() == 0) {
	    appServer = defaultURL;
	}

	String confServer;
	// In gateway mode the address is taken from the gateway parameter and may be null. A protocol
	// starting with "nssl" uses the secure conference port, and any other protocol uses the plain
	// one.
	if (csprotocol.equals("gateway")) {
	    confServer = request.getParameter("gateway");
	} else if (csprotocol.startsWith("nssl")) {
	    confServer = host + ':' + smgr.getSecureConfPort();
	} else {
	    confServer = host + ':' + smgr.getConferencePort();
	}

	String prop_key1 = "";
	String prop_key2 = "";
	String prop_key3 = "";
	String prop_key4 = "";
	try {
	    // Four lines are read in order. A missing file or read error leaves all four empty, while
	    // a file with fewer lines leaves the rest null.
	    BufferedReader bin = new BufferedReader(new FileReader("wvhome/local/prop.ini"));
	    prop_key1 = bin.readLine();
	    prop_key2 = bin.readLine();
	    prop_key3 = bin.readLine();
	    prop_key4 = bin.readLine();
	    bin.close();
	} catch (Exception e) {
	    prop_key4 = "";
	    prop_key3 = "";
	    prop_key2 = "";
	    prop_key1 = "";
	}

	// Without a session parameter, the registry supplies a new id. It stays in the field for this
	// request.
	if (session.length() == 0) {
	    session = SessionRegistry.newSessionId();
	}

	String params =
	    "appServer=\"" + appServer + "\"\r\n" +
	    "confServer=\"" + confServer + "\"\r\n" +
	    "conference=\"" + conference + "\"\r\n" +
	    "conferenceSID=\"" + conferenceSID + "\"\r\n" +
	    "language=\"" + language + "\"\r\n" +
	    "username=\"" + userName + "\"\r\n" +
	    "style=\"" + style + "\"\r\n" +
	    "csprotocol=\"" + csprotocol + "\"\r\n" +
	    "session=\"" + session + "\"\r\n" +
	    "key1=\"" + prop_key1 + "\"\r\n" +
	    "key2=\"" + prop_key2 + "\"\r\n" +
	    "key3=\"" + prop_key3 + "\"\r\n" +
	    "key4=\"" + prop_key4 + "\"\r\n";

	// println adds one more line break after the block's final CR LF.
	out.println(params);
	out.close();
    }

    void handleWinIEClient(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	// The PARAM values are HTML-escaped, except the four key lines, which are written as read.
	response.setContentType("text/html;charset=UTF-8");
	PrintWriter out = response.getWriter();
	ServerManager smgr = ServerManager.getDefaultInstance();

	boolean encrypted = false;
	if ("ssl".equalsIgnoreCase(smgr.getEncryption())) {
	    encrypted = true;
	}

	// The host, appServer, confServer, key and session steps match those of
	// handleWinMozillaClient.
	URL url = new URL(HttpUtils.getRequestURL(request).toString());
	String host = url.getHost();
	if (!smgr.conferenceAddress.equals("localhost")) {
	    host = smgr.getConferenceAddress();
	}

	String webHost = url.getHost();
	if (!smgr.webAddress.equals("localhost")) {
	    webHost = smgr.getWebAddress();
	}

	String defaultURL = webHost +  ':' + smgr.getWebPort();
	if (appServer.length() == 0) {
	    appServer = defaultURL;
	}

	String confServer;
	if (csprotocol.equals("gateway")) {
	    confServer = request.getParameter("gateway");
	} else if (csprotocol.startsWith("nssl")) {
	    confServer = host + ':' + smgr.getSecureConfPort();
	} else {
	    confServer = host + ':' + smgr.getConferencePort();
	}

	String prop_key1 = "";
	String prop_key2 = "";
	String prop_key3 = "";
	String prop_key4 = "";
	try {
	    BufferedReader bin = new BufferedReader(new FileReader("wvhome/local/prop.ini"));
	    prop_key1 = bin.readLine();
	    prop_key2 = bin.readLine();
	    prop_key3 = bin.readLine();
	    prop_key4 = bin.readLine();
	    bin.close();
	} catch (Exception e) {
	    prop_key4 = "";
	    prop_key3 = "";
	    prop_key2 = "";
	    prop_key1 = "";
	}

	if (session.length() == 0) {
	    session = SessionRegistry.newSessionId();
	}

	String params = 
	    "<OBJECT id='WebPresentation' codeBase='http://" +
	    defaultURL +
	    "/wp/wpax.cab#version=7,0,0,0' " +
	    "height=1 width=1 " +
	    "classid='CLSID:F1946764-3B40-4be3-A87D-F371B112308F'>" +
	    "<PARAM NAME='appServer' VALUE='" + escapeHtml(appServer) + "'>" +
	    "<PARAM NAME='confServer' VALUE='" + escapeHtml(confServer) + "'>" +
	    "<PARAM NAME='conference' VALUE='" + escapeHtml(conference) + "'>" +
	    "<PARAM NAME='conferenceSID' VALUE='" + escapeHtml(conferenceSID) + "'>" +
	    "<PARAM NAME='language' VALUE='" + escapeHtml(language) + "'>" +
	    "<PARAM NAME='userName' VALUE='" + escapeHtml(userName) + "'>" +
	    "<PARAM NAME='style' VALUE='" + escapeHtml(style) + "'>" +
	    "<PARAM NAME='csprotocol' VALUE='" + escapeHtml(csprotocol) + "'>" +
	    "<PARAM NAME='forceAll' VALUE='" + escapeHtml(forceAll) + "'>" +
	    "<PARAM NAME='key1' VALUE='" + prop_key1 + "'>" +
	    "<PARAM NAME='key2' VALUE='" + prop_key2 + "'>" +
	    "<PARAM NAME='key3' VALUE='" + prop_key3 + "'>" +
	    "<PARAM NAME='key4' VALUE='" + prop_key4 + "'>" +
	    "<PARAM NAME='session' VALUE='" + escapeHtml(session) + "'>" +
	    "<PARAM NAME='AddShortcuts' VALUE='" + escapeHtml(addShortcuts) + "'>" +
	    "</OBJECT>";
	out.println(params);

	String lpage = HttpHelper.getParameter(request, "launch-page", "");
	boolean genericPage = true;
	// A non-blank launch-page is resolved under web/root. If it lies outside that folder or cannot
	// be read, the generic /wplogin.html is included instead.
	if (lpage.trim().length() != 0) {
	    genericPage = false;
	    try {
		File root = new File("web/root");
		File page = new File(root, lpage);
		// refuse pages outside the web root
		if (!page.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
		    throw new IOException("launch-page outside web root");
		}
		InputStream in = new FileInputStream(page);

		byte[] buffer = new byte[8092];
		int len;

		// Each chunk is decoded with the platform charset before it is written as text.
		while ((len = in.read(buffer)) != -1) {
		    out.write(new String(buffer, 0, len));
		}
		in.close();
	    } catch (Exception e) {
		// A failure after some bytes were written still appends the generic page after that
		// partial output.
		genericPage = true;
	    }
	}

	if (genericPage) {
	    getServletContext().getRequestDispatcher("/wplogin.html").include(request, response);
	}
	out.close();
    }

    void handleMacSafariClient(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	// An embed tag of type application/x-stwp-sts carries the escaped settings as attributes. The
	// launch-page handling is the same as in the Internet Explorer handler.
	response.setContentType("text/html;charset=UTF-8");
	PrintWriter out = response.getWriter();
	ServerManager smgr = ServerManager.getDefaultInstance();

	boolean encrypted = false;
	if ("ssl".equalsIgnoreCase(smgr.getEncryption())) {
	    encrypted = true;
	}

	// Host, server address, key and session steps match the other two handlers.
	URL url = new URL(HttpUtils.getRequestURL(request).toString());
	String host = url.getHost();
	if (!smgr.conferenceAddress.equals("localhost")) {
	    host = smgr.getConferenceAddress();
	}

	String webHost = url.getHost();
	if (!smgr.webAddress.equals("localhost")) {
	    webHost = smgr.getWebAddress();
	}

	String defaultURL = webHost +  ':' + smgr.getWebPort();
	if (appServer.length() == 0) {
	    appServer = defaultURL;
	}

	String confServer;
	if (csprotocol.equals("gateway")) {
	    confServer = request.getParameter("gateway");
	} else if (csprotocol.startsWith("nssl")) {
	    confServer = host + ':' + smgr.getSecureConfPort();
	} else {
	    confServer = host + ':' + smgr.getConferencePort();
	}

	String prop_key1 = "";
	String prop_key2 = "";
	String prop_key3 = "";
	String prop_key4 = "";
	try {
	    BufferedReader bin = new BufferedReader(new FileReader("wvhome/local/prop.ini"));
	    prop_key1 = bin.readLine();
	    prop_key2 = bin.readLine();
	    prop_key3 = bin.readLine();
	    prop_key4 = bin.readLine();
	    bin.close();
	} catch (Exception e) {
	    prop_key4 = "";
	    prop_key3 = "";
	    prop_key2 = "";
	    prop_key1 = "";
	}

	if (session.length() == 0) {
	    session = SessionRegistry.newSessionId();
	}

	// The attribute names differ from the Windows forms: server holds confServer, and
	// conferencesid is in lower case.
	String params = 
	    "<embed src='http://www.vendor.example/' " +
	    "type='application/x-stwp-sts' " +
	    "height=1 width=1 " +
	    "appServer=\"" + escapeHtml(appServer) + "\"\r\n" +
	    "server=\"" + escapeHtml(confServer) + "\"\r\n" +
	    "conference=\"" + escapeHtml(conference) + "\"\r\n" +
	    "conferencesid=\"" + escapeHtml(conferenceSID) + "\"\r\n" +
	    "language=\"" + escapeHtml(language) + "\"\r\n" +
	    "username=\"" + escapeHtml(userName) + "\"\r\n" +
	    "style=\"" + escapeHtml(style) + "\"\r\n" +
	    "csprotocol=\"" + escapeHtml(csprotocol) + "\"\r\n" +
	    "session=\"" + escapeHtml(session) + "\"\r\n" +
	    "key1=\"" + prop_key1 + "\"\r\n" +
	    "key2=\"" + prop_key2 + "\"\r\n" +
	    "key3=\"" + prop_key3 + "\"\r\n" +
	    "key4=\"" + prop_key4 + "\">\r\n";

	out.println(params);

	// The page is resolved under web/root, with the same rule as the Internet Explorer handler.
	String lpage = HttpHelper.getParameter(request, "launch-page", "");
	boolean genericPage = true;
	if (lpage.trim().length() != 0) {
	    genericPage = false;
	    try {
		File root = new File("web/root");
		File page = new File(root, lpage);
		// refuse pages outside the web root
		if (!page.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
		    throw new IOException("launch-page outside web root");
		}
		InputStream in = new FileInputStream(page);

		byte[] buffer = new byte[8092];
		int len;

		while ((len = in.read(buffer)) != -1) {
		    out.write(new String(buffer, 0, len));
		}
		in.close();
	    } catch (Exception e) {
		genericPage = true;
	    }
	}

	if (genericPage) {
	    getServletContext().getRequestDispatcher("/wplogin.html").include(request, response);
	}
	out.close();
    }

    /**
     * One request at a time: the request's parameters are kept in the fields until its page is
     * written.
     */
    protected synchronized void processRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	// Each rejection writes a short text message and returns before any client handler runs.
	if (!isDomainAllowed(request)) {
	    response.setContentType("text/html;charset=UTF-8");
	    PrintWriter out = response.getWriter();
	    out.println("Access Denied.");
	    out.close();
	    return;
	}

	if (!fetchParameters(request)) {
	    response.setContentType("text/html;charset=UTF-8");
	    PrintWriter out = response.getWriter();
	    out.println("Access Denied.");
	    out.close();
	    return;
	}

	String OS = HttpHelper.getOS(request);
	String browser = HttpHelper.getBrowser(request);

	// Only an exact "Windows" takes the Windows branch. Any OS starting with "Mac" also needs the
	// browser "Safari", and every other platform gets a notice.
	if ("Windows".equals(OS)) {
	    if ("Internet Explorer".equals(browser)) {
		handleWinIEClient(request, response);
	    } else {
		handleWinMozillaClient(request, response);
	    }
	} else if (OS.startsWith("Mac")) {
	    if ("Safari".equals(browser)) {
		handleMacSafariClient(request, response);
	    } else {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("Please use Safari to access this page.");
		out.close();
	    }
	} else {
	    response.setContentType("text/html;charset=UTF-8");
	    PrintWriter out = response.getWriter();
	    out.println("This page is designed for Windows and MacOSX.");
	    out.close();
	}
    }

    /**
     * GET and POST go through the same processRequest path.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	processRequest(request, response);
    }

    public String getServletInfo() {
	return "Short description";
    }
}
