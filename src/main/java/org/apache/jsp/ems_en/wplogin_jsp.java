/*
 * Serves a launch page that embeds a browser control object for Internet Explorer on Windows. Each
 * request first checks the Referer host against the allowed-host list held by the session's
 * ActivationManager. It then reads the User-Agent header and stops with a message unless it reads
 * as Internet Explorer on Windows. Next it takes a session-scoped ServerManager, works out the
 * server address and reads four lines from a local file. Finally it writes an OBJECT element whose
 * PARAM values come mostly from escaped request parameters, then the file named by launch-page or
 * the default wplogin.html.
 */
package org.apache.jsp.ems_en;

import com.ixberel.wps.ServerManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

import unnamed.ActivationManager;

public final class wplogin_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * A parameter that is present but empty returns "" rather than def; only an absent parameter
   * falls back.
   */
  String getParameter(ServletRequest request, String name, String def) {
    String value = request.getParameter(name);
    if (value != null) return value;
    else return def;
  }

  // Escapes a value for output inside an HTML attribute
  private String escapeHtml(String value) {
    // Capacity starts at the input length and grows as entities are added, e.g. a"b<c becomes
    // a&quot;b&lt;c; a null value throws before the loop.
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Substrings are tested in order and the first match wins, so a User-Agent containing both
   * "linux" and "x11" yields Linux. For "mac os" the original-case text is kept from that point up
   * to the first ';' or ')', e.g. "...Intel Mac OS X 10_15)" gives "Mac OS X 10_15".
   */
  private String getOs(String userAgent) {
    String os;
    String userAgentLc = userAgent.toLowerCase();
    int pos = userAgentLc.indexOf("win95");
    if ( pos > -1 ) {
      return "Windows";
    }
    pos = userAgentLc.indexOf("win98");
    if ( pos > -1 ) {
      return "Windows";
    }
    pos = userAgentLc.indexOf("windows");
    if ( pos > -1 ) {
      return "Windows";
    }
    pos = userAgentLc.indexOf("linux");
    if ( pos > -1 ) {
      return "Linux";
    }
    pos = userAgentLc.indexOf("x11");
    if ( pos > -1 ) {
      return "UNIX";
    }
    pos = userAgentLc.indexOf("mac os");
    if ( pos > -1 ) {
      os = userAgent.substring(pos).trim();
      pos = os.indexOf(";");
      if ( pos > -1 ) {
        os = os.substring(0, pos);
      }
      pos = os.indexOf(")");
      if ( pos > -1 ) {
        os = os.substring(0, pos);
      }
      return os;
    }
    pos = userAgentLc.indexOf("mac");
    if ( pos > -1 ) {
      return "Mac";
    }
    return "Unknown";
  }

  /**
   * Expects an already lowercased string. Opera is tested before msie, and any remaining "mozilla"
   * maps to Netscape. For example, "mozilla/4.0 (compatible; msie 6.0; windows nt 5.1)" yields
   * Internet Explorer because msie is checked first.
   */
  private String getBrowser(String userAgentLc) {
    String browser;
    if (userAgentLc.indexOf("opera") > -1) {
      browser = "Opera";
    }
    else if (userAgentLc.indexOf("msie") > -1) {
      browser = "Internet Explorer";
    }
    else if (userAgentLc.indexOf("netscape") > -1) {
      browser = "Netscape";
    }
    else if (userAgentLc.indexOf("mozilla") > -1) {
      browser = "Netscape";
    }
    else {
      browser = "Unknown";
    }
    return browser;
  }

  /**
   * Takes the text just after the first matching product name, tested in the same order as
   * getBrowser. Without a match the value "Unknown" passes unchanged through the trimming below.
   */
  private String getBrowserVersion(String userAgent) {
    String version;
    String userAgentLc = userAgent.toLowerCase();
    int pos = userAgentLc.indexOf("opera");
    if (pos > -1) {
      version = userAgent.substring(pos + 5);
    }
    else {
      pos = userAgentLc.indexOf("msie");
      if (pos > -1) {
        version = userAgent.substring(pos + 4);
      }
      else {
        pos = userAgentLc.indexOf("netscape");
        if (pos > -1) {
          version = userAgent.substring(pos + 8);
        }
        else {
          pos = userAgentLc.indexOf("mozilla");
          if (pos > -1) {
            version = userAgent.substring(pos + 7);
          }
          else {
            version = "Unknown";
          }
        }
      }
    }
    // Trims, cuts at the first space, then at the first ';', then keeps what follows a '/'. " 6.0;
    // Windows NT" becomes "6.0", and "/5.0 (X11" becomes "/5.0" and then "5.0".
    version = version.trim();
    pos = version.indexOf(" ");
    if (pos > -1) {
      version = version.substring(0, pos);
    }
    pos = version.indexOf(";");
    if (pos > -1) {
      version = version.substring(0, pos);
    }
    pos = version.indexOf("/");
    if (pos > -1) {
      version = version.substring(pos + 1);
    }
    return version;
  }

  /**
   * Returns the text before the first '/', else before the first space, else "Unknown";
   * "Mozilla/4.0 (...)" gives "Mozilla" and an empty header gives "Unknown".
   */
  private String getCodeType(String userAgent) {
    String codeType;
    int pos = userAgent.indexOf("/");
    if (pos == -1) {
      pos = userAgent.indexOf(" ");
      if (pos != -1) {
        codeType = userAgent.substring(0, pos);
      }
      else {
        codeType = "Unknown";
      }
    }
    else {
      codeType = userAgent.substring(0, pos);
    }
    return codeType;
  }

  /**
   * Skips the code type plus one separator character and keeps the text up to the next space, so
   * "Mozilla/4.0 (compatible)" gives "4.0".
   */
  private String getCodeTypeVersion(String userAgent) {
    String version;
    String codeType = getCodeType(userAgent);
    if (!codeType.equals("Unknown")) {
      int pos = userAgent.indexOf(codeType);
      version = userAgent.substring(pos + codeType.length() + 1);
      pos = version.indexOf(" ");
      if (pos != -1) {
        version = version.substring(0, pos);
      }
    }
    else {
      version = "Unknown";
    }
    return version;
  }

  /**
   * Nothing in this class assigns it, so getDependants returns null.
   */
  private static List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // A session is requested because both managers live in session scope; the output buffer is
      // 8192 characters with autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;



      ActivationManager scmgr;
      // Locking the session lets concurrent requests of one session create at most one
      // ActivationManager.
      synchronized (session) {
        scmgr = (ActivationManager) pageContext.getAttribute("scmgr", PageContext.SESSION_SCOPE);
        if (scmgr == null) {
          scmgr = new ActivationManager();
          pageContext.setAttribute("scmgr", scmgr, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\r');
      out.write('\n');
      Vector allowedHosts = scmgr.getAllowedHosts();
      // The check is skipped when the list is empty or its first entry is "ALL" in any case. An
      // "ALL" in a later position is only compared as a host name.
      if (allowedHosts.size() > 0 && !"ALL".equalsIgnoreCase((String) allowedHosts.elementAt(0))) {
        String refererURL = request.getHeader("referer");
        // A missing or malformed Referer denies access; the early return still passes through the
        // finally block that releases the page context.
        if (refererURL == null) {
           out.println("Access Denied.");
           return;
        }
        else {
          URL url;
          try {
            url = new URL(refererURL);
          } catch (java.net.MalformedURLException e) {
            out.println("Access Denied.");
            return;
          }
          String host = url.getHost();
          boolean isAllowed = false;
          for (int i = 0; i < allowedHosts.size(); i++) {
            if (host.equalsIgnoreCase((String) allowedHosts.elementAt(i))) {
              isAllowed = true;
              break;
            }
          }
          if (isAllowed == false) {
           out.println("Access Denied.");
           return;
          }
        }
      }

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");


  String userAgent = request.getHeader("user-agent");
  // An absent header becomes empty, which makes getOs and getBrowser return Unknown, so the
  // message below is shown.
  if (userAgent == null) userAgent = "";
  String os = getOs(userAgent);
  String browser = getBrowser(userAgent.toLowerCase());
  String browserVersion = getBrowserVersion(userAgent);
  String codeType = getCodeType(userAgent);
  String codeTypeVersion = getCodeTypeVersion(userAgent);
  // Both conditions must hold; Internet Explorer reported on a Mac still gets the message.
  if (!"Internet Explorer".equals(browser) || !"Windows".equals(os)) {

      out.write("\r\n");
      out.write("Please use Internet Explorer to open this page.\r\n");
      out.write('\r');
      out.write('\n');

    return;
  }

      out.write("\r\n");
      out.write("\r\n");

  ServerManager sm;
  // Same once-per-session creation as for the ActivationManager above.
  synchronized (session) {
    sm = (ServerManager) pageContext.getAttribute("sm", PageContext.SESSION_SCOPE);
    if (sm == null) {
      sm = new ServerManager();
      pageContext.setAttribute("sm", sm, PageContext.SESSION_SCOPE);
    }
  }

      out.write('\r');
      out.write('\n');
      // Sets the adminPath bean property on the session's ServerManager on every request, before
      // its conference address and port are read below.
      JspRuntimeLibrary.introspecthelper(pageContext.findAttribute("sm"), "adminPath", "wvhome/default/sysmgr.ini" , null, null, false);
      out.write('\r');
      out.write('\n');

  String appServerAddress;
  String gatewayAddress;
  String wpParameters;
  // Defaults to the host of the requested URL and is replaced by the conference address unless
  // that is exactly "localhost"; both addresses end up identical.
  String serverHost = (new URL(HttpUtils.getRequestURL(request).toString())).getHost();
  if (!sm.conferenceAddress.equals("localhost")) {
    serverHost = sm.getConferenceAddress();
  }

  appServerAddress = serverHost + ":" + (sm.getConferencePort());
  gatewayAddress = serverHost + ":" + (sm.getConferencePort());

  // URLEncoder.encode with one argument uses the platform default charset. For example,
  // conference=12 with no other parameters gives "?conference=em12&conf-password=&user-name=".
  wpParameters = ("?conference=em"
                  + URLEncoder.encode(getParameter(request, "conference", ""))
      + "&conf-password=" + URLEncoder.encode(getParameter(request, "conf-password", ""))
      + "&user-name=" + URLEncoder.encode(getParameter(request, "user-name", "")));

  String key1, key2, key3, key4;
  try {
    // A relative path, resolved against the server process's working directory. A file with fewer
    // than four lines leaves the rest null, which print writes as "null". Any exception sets all
    // four keys to "".
    BufferedReader in = new BufferedReader(new FileReader("wvhome/local/prop.ini"));
    key1 = in.readLine();
    key2 = in.readLine();
    key3 = in.readLine();
    key4 = in.readLine();
    in.close();
  }
  catch (Exception e) {
    key1 = ""; key2 = ""; key3 = ""; key4 = "";
  }


      out.write("\r\n");
      out.write("<HTML>\r\n");
      out.write("\r\n");
      out.write("<HEAD>\r\n");
      out.write("\t<TITLE>Start Client Software</TITLE>\r\n");
      out.write("<META http-equiv=\"Content-Style-Type\" content=\"text/css\">\r\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\r\n");
      out.write("</HEAD>\r\n");
      out.write("<BODY BGCOLOR=\"#FFFFFF\">\r\n");
      // The codeBase URL uses the computed address directly, while appServer and confServer below
      // may be overridden by request parameters.
      out.write("<OBJECT id=\"WebPresentation\" codeBase=\"http://");
      out.print(appServerAddress);
      out.write("/wp/wpax.cab#version=7,0,0,0\" height=\"1\" width=\"1\"\r\n");
      out.write("\tclassid=\"CLSID:F1946764-3B40-4be3-A87D-F371B112308F\">\r\n");
      out.write("\t<PARAM NAME=\"appServer\" VALUE=\"");
      // Request values pass through escapeHtml so a quote cannot end the VALUE attribute;
      // appServer and gateway default to the computed addresses.
      out.print(escapeHtml(getParameter(request, "appServer", appServerAddress)));
      out.write("\">\r\n");
      out.write("\t<PARAM NAME=\"confServer\" VALUE=\"");
      out.print(escapeHtml(getParameter(request, "gateway", gatewayAddress)));
      out.write("\">\r\n");
      // The literal "em" is prefixed to the conference value, matching the prefix used in
      // wpParameters.
      out.write("\t<PARAM NAME=\"conference\" VALUE=\"em");
      out.print(escapeHtml(getParameter(request, "conference", "")));
      out.write("\">\r\n");
      out.write("\t<PARAM NAME=\"conferenceSID\" VALUE=\"");
      out.print(escapeHtml(getParameter(request, "conf-password", "")));
      out.write("\">\r\n");
      out.write("\t<PARAM NAME=\"language\" VALUE=\"");
      out.print(escapeHtml(getParameter(request, "language", "")));
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"userName\" VALUE=\"");
      out.print(escapeHtml(getParameter(request, "user-name", "")));
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"style\" VALUE=\"");
      out.print(escapeHtml(getParameter(request, "style", "default")));
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"key1\" VALUE=\"");
      out.print(key1);
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"key2\" VALUE=\"");
      out.print(key2);
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"key3\" VALUE=\"");
      out.print(key3);
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"key4\" VALUE=\"");
      out.print(key4);
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"csprotocol\" VALUE=\"");
      out.print(escapeHtml(getParameter(request, "csprotocol", "auto")));
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"session\" VALUE=\"");
      // The session value comes from the session's ActivationManager, not from the HTTP session.
      out.print(scmgr.getSessionId());
      out.write("\">\r\n");
      out.write("        <PARAM NAME=\"AddShortcuts\" VALUE=\"false\">\r\n");
      out.write("</OBJECT>\r\n");


  // Include the file named by the launch-page parameter, or, if there is
  // none or it cannot be read, the default page
  String pageToInclude = getParameter(request, "launch-page", "");
  boolean defaultInclude = true;
  // A blank name or any name containing ".." uses the default page. Otherwise the file is read
  // from "web/" plus the name, relative to the working directory, using the platform default
  // charset.
  if (pageToInclude.trim().length() != 0 && pageToInclude.indexOf("..") == -1) {
    // Include the named file
    defaultInclude = false;
    try (Reader pageIn = new InputStreamReader(new FileInputStream("web/" + pageToInclude))) {
      char[] b = new char[8092];
      int nread = 0;
      while ((nread = pageIn.read(b)) != -1) {
        out.write(b, 0, nread);
      }
    }
    catch (Exception e) {
      // A file that cannot be opened or read falls back to the default page.
      defaultInclude = true;
    }
  }

  if (defaultInclude) {


      out.write('\r');
      out.write('\n');
      // Includes wplogin.html through the container with flush set to true.
      JspRuntimeLibrary.include(request, response, "wplogin.html", out, true);
      out.write('\r');
      out.write('\n');

  }

      out.write("\r\n");
      out.write("</BODY>\r\n");
      out.write("</HTML>\r\n");
      out.write('\r');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other error clears buffered output when there
      // is a buffer and goes to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns above, so the page context is always
      // released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
