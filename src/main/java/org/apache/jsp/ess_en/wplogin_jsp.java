package org.apache.jsp.ess_en;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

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

public final class wplogin_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

 /**
  * Returns the default only when the parameter is absent. An empty value is returned as given.
  */
 String getParameter (ServletRequest req, String name, String _default) {
   String value = req.getParameter (name);
   if (value != null) {
     return value;
   }
   return _default;
 }

 // Escapes a value for output inside a double-quoted HTML attribute
 private String escapeHtml (String value) {
   // No caller here passes null, because every value comes from getParameter with a non-null
   // default.
   if (value == null) {
     return value;
   }
   StringBuffer sb = new StringBuffer ();
   for (int i = 0; i < value.length (); i++) {
     char c = value.charAt (i);
     switch (c) {
       case '&': sb.append ("&amp;"); break;
       case '<': sb.append ("&lt;"); break;
       case '>': sb.append ("&gt;"); break;
       case '"': sb.append ("&quot;"); break;
       case '\'': sb.append ("&#39;"); break;
       default: sb.append (c);
     }
   }
   return sb.toString ();
 }

	  private String getOs (String agent)
	  {
	    String oses[] = {"Windows", "Linux", "UNIX"} ;
	    String oses_identifier[] = {"windows", "linux", "x11"} ;
	    String lower = agent.toLowerCase () ;

	    int loc ;

	    // Since Windows 95 can have an "Win95" string, we check for it here.
	    // All if-else blocks are used to insure the proper reporting of OS.
                if (lower.indexOf ("win95") > -1)
		{
		    return 	"Windows" ;
		}

	    // Since Windows 98 can have an "Win98" string, we check for it here.
                if (lower.indexOf ("win98") > -1)
		{
		    return 	"Windows" ;
		}

	    // Check for exact match of OS
	    for (int i=0; i<oses_identifier.length; i++)
	    {
	        if ((loc = lower.indexOf(oses_identifier[i])) > -1)
		    {
		        return oses[i] ;
		    }
	    }

	    // Check for Mac specific
	    if ((loc = lower.indexOf ("mac os")) > -1)
	    {
	        // Check for Mac OSX ...starts with "Mac OS XXXX"
            agent = agent.substring (loc).trim () ;

            // Trim off any Java identifier
            if ((loc = agent.indexOf (";")) > -1)
            {
                agent = agent.substring (0, loc) ;
            }

            // Remove Mac platform if exists
            if ((loc = agent.indexOf (")")) > -1)
            {
                agent = agent.substring (0, loc) ;
            }

            return agent ;
	    }

	    // Check for Mac series (does not find Mac OSX from above)
	    if ((loc = lower.indexOf ("mac")) > -1)
	    {
	        return "Mac" ;
	    }
	    return "Unknown" ;
	  }

	  /**
	   * This expects an already lower-cased agent. The order matters: an agent with both "opera"
	   * and "msie" is Opera, and "mozilla" comes last so the more specific tokens win.
	   */
	  private String getBrowser (String agent)
	  {
                if (agent.indexOf ("opera") > -1)
		{
		    return 	"Opera" ;
		}
                else if (agent.indexOf ("msie") > -1)
		{
		    return 	"Internet Explorer" ;
		}
                else if (agent.indexOf ("netscape") > -1)
		{
		    return 	"Netscape" ;
		}
                else if (agent.indexOf ("mozilla") > -1)
		{
		    return 	"Netscape" ;
		}
		return "Unknown" ;
	  }

	  /**
	   * For "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)" the text after "msie" is " 6.0;
	   * Windows...", which is cut at the space to "6.0;" and at ';' to "6.0". For "Mozilla/5.0
	   * (X11)" the result is "/5.0", and the slash is then dropped to give "5.0".
	   */
	  private String getBrowserVersion (String agent)
	  {
	    String lower = agent.toLowerCase () ;

	    int loc ;

	    if ((loc = lower.indexOf ("opera")) > -1)
	    {
	      agent = agent.substring (loc + "opera".length ()) ;
	    }
	    else if ((loc = lower.indexOf ("msie")) > -1)
	    {
	      agent = agent.substring (loc + "msie".length ()) ;
	    }
	    else if ((loc = lower.indexOf ("netscape")) > -1)
	    {
	      agent = agent.substring (loc + "netscape".length ()) ;
	    }
	    else if ((loc = lower.indexOf ("mozilla")) > -1)
	    {
	      agent = agent.substring (loc + "mozilla".length ()) ;
	    }
	    else
	    {
	      // Unknown browser
		  return "Unknown" ;
	    }

	    // At this point we should have the browser version plus more

	    // Trim off white space from front
	    agent = agent.trim () ;

	    // Trim off leftover id or name after version (separated by white space)
	    if ((loc = agent.indexOf (" ")) > -1)
	    {
	      	agent = agent.substring (0, loc) ;
	    }

	    // Trim off leftover id or name after version (separated by semicolon)
	    if ((loc = agent.indexOf (";")) > -1)
	    {
	      	agent = agent.substring (0, loc) ;
	    }

	    // Remove leftover slash from version
	    if ((loc = agent.indexOf ("/")) > -1)
	    {
	      	agent = agent.substring (loc + 1) ;
	    }

	    return agent ;
	  }

  /**
   * This returns the text before the first '/', or else before the first space, for example "Java"
   * from "Java/1.4.2". An agent with neither character, including an empty one, gives "Unknown".
   */
  private String getCodeType (String agent)
  {
    // Typically, the code type or framework of the web enabled device is
    // specified as the first string in the user agent separated by a slash

    // Agent example -> Java/1.4.2

    // Try to find the slash
    int loc = agent.indexOf ("/") ;

    // Slash not found, look for space
    if (loc == -1)
    {
      loc = agent.indexOf (" ") ;

      // If space is found, trim off space, otherwise its an unknown code type
      if (loc != -1)
      {
        agent = agent.substring (0, loc) ;
      }
      else
      {
        return  "Unknown" ;
      }

      return agent ;
    }

    // Return the found code type
    return agent.substring (0, loc) ;
  }

  private String getCodeTypeVersion (String agent)
  {
    // Typically, the code type or framework of the web enabled device is
    // specified as the first string in the user agent separated by a slash

    // Agent example -> Java/1.4.2

    // Try to find the code type
    String codeType = getCodeType (agent) ;

    // Code type named Unknown, code type not found
    if (codeType.equals ("Unknown"))
    {
      return "Unknown" ;
    }

    // Trim off the code type
    agent = agent.substring (agent.indexOf (codeType) + codeType.length() + 1) ;

    int loc = agent.indexOf (" ") ;

    if (loc != -1)
    {
      agent = agent.substring (0, loc) ;
    }

    // At this point we have the version of the code type
    return agent ;
  }

  private static java.util.List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * The early returns for access denial and for unsupported browsers still pass through the
   * finally block, so the page context is always released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    com.ixberel.wps.ServerManager sm = null;
    unnamed.ActivationManager scmgr = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments request a session and an 8192-character buffer that auto-flushes.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// Locking on the session keeps two concurrent requests of one session from each creating and
// storing their own manager.
synchronized (session) {
    scmgr = (unnamed.ActivationManager) pageContext.getAttribute("scmgr", PageContext.SESSION_SCOPE);
    if (scmgr == null){
        scmgr = new unnamed.ActivationManager();
        pageContext.setAttribute("scmgr", scmgr, PageContext.SESSION_SCOPE);
    }
}


    out.write('\r');
    out.write('\n');


    java.util.Vector allowedHosts = scmgr.getAllowedHosts();
    // An empty host list, or a first entry of "ALL" in any case, turns the referer check off.
    // Otherwise a missing or malformed referer is refused, and its host must equal one of the
    // entries, ignoring case.
    if (allowedHosts.size() > 0 && ! "ALL".equalsIgnoreCase((String)allowedHosts.elementAt(0))) {
        String referer = request.getHeader("referer");
        if (referer == null) {
                out.println("Access Denied.");
                return;
        }
        java.net.URL url;
        try {
                url = new java.net.URL(referer);
        } catch (java.net.MalformedURLException e) {
                out.println("Access Denied.");
                return;
        }
        String host = url.getHost();
        boolean bOK = false;
        for (int i = 0; i < allowedHosts.size(); i ++) {
            if (host.equalsIgnoreCase((String)allowedHosts.elementAt(i))) {
                bOK = true;
                break;
            }
        }
        if (! bOK) {
            out.println("Access Denied.");
            return;
        }
    }

    out.write("\r\n");

    out.write("\r\n");
    out.write("\r\n");


 String ua = request.getHeader ("user-agent");
 if (ua == null) ua = "";
 String platform = getOs(ua);
 String ual = ua.toLowerCase ();
 String browser = getBrowser (ual);
 String browserVer = getBrowserVersion (ua);
 String codeType = getCodeType (ua);
 String codeTypeVer = getCodeTypeVersion (ua);
 // Only Internet Explorer on Windows continues, because the page embeds an ActiveX object.
 if (! "Internet Explorer".equals (browser) || ! "Windows".equals (platform)) {
    out.write("\r\n");
    out.write("Please use Internet Explorer to open this page.\r\n");
    out.write("\r\n");
    out.write("\r\n");
    return;
 }

    out.write("\r\n");
    out.write("\r\n");


/*
*  Otherwise, display the login page...
*/

synchronized (session) {
    sm = (com.ixberel.wps.ServerManager) pageContext.getAttribute("sm", PageContext.SESSION_SCOPE);
    if (sm == null){
        sm = new com.ixberel.wps.ServerManager();
        pageContext.setAttribute("sm", sm, PageContext.SESSION_SCOPE);
    }
}

out.write('\r');
out.write('\n');
org.apache.jasper.runtime.JspRuntimeLibrary.introspecthelper(pageContext.findAttribute("sm"), "adminPath", "wvhome/default/sysmgr.ini", null, null, false);
out.write('\r');
out.write('\n');

 // This defaults to the host the request came in on, and a configured conference address other
 // than "localhost" replaces it.
 String serverHost = new java.net.URL (HttpUtils.getRequestURL (request).toString ()).getHost () ;

 if  (!sm.conferenceAddress.equals ("localhost")) {
     serverHost = sm.getConferenceAddress ();
 }

 String confHost = serverHost + ':' + sm.getConferencePort ();
 String confServer = serverHost + ':' + sm.getConferencePort ();
 String qs = new StringBuffer ().append ("?conference=").append (URLEncoder.encode (getParameter (request, "conference", "")))
     .append ("&conf-password=").append (URLEncoder.encode (getParameter (request, "conf-password", "")))
     .append ("&user-name=").append (URLEncoder.encode (getParameter (request, "user-name", ""))).toString();

 String key1 = "", key2 = "", key3= "", key4 = "";
 // Any failure resets all four keys, so values from a partial read are never mixed with defaults.
 try {
     java.io.BufferedReader r = new java.io.BufferedReader (new java.io.FileReader ("wvhome/local/prop.ini"));
     key1 = r.readLine (); key2 = r.readLine ();key3 = r.readLine (); key4 = r.readLine ();
     r.close ();
 } catch (Exception e) {
     key4 = ""; key3 = ""; key2 = ""; key1 = "";
 }


    out.write('\r');
    out.write('\n');

 String urlName = getParameter (request, "launch-page", "");
 boolean bDisplayDefaultPage = true;
 // Only pages below the web folder may be served
 if (urlName.trim().length() != 0 && urlName.indexOf("..") == -1) {
   try (Reader is = new InputStreamReader(new FileInputStream("web/" + urlName))) {
     char[] buf=new char[8092];
     int size=0;
     while ((size=is.read(buf))!=-1) {
       out.write(buf, 0, size);
     }
     bDisplayDefaultPage = false;
   } catch (Exception e) {
     bDisplayDefaultPage = true;
   }
 }
 if (bDisplayDefaultPage) {

    out.write("\r\n");
    org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "wplogin.html", out, true);
    out.write("\r\n");
    out.write("\r\n");
    out.write("<OBJECT id=\"eSupport\" codeBase=\"http://");
    out.print(confHost);
    out.write("/wp/wpax.cab#version=7,0,0,0\" height=\"1\" width=\"1\"\r\n");
    out.write("\tclassid=\"CLSID:F1946764-3B40-4be3-A87D-F371B112308F\">\r\n");
    out.write("\t<PARAM NAME=\"appServer\" VALUE=\"");
    out.print(escapeHtml(getParameter(request, "appServer", confHost)));
    out.write("\">\r\n");
    out.write("\t<PARAM NAME=\"confServer\" VALUE=\"");
    out.print(confServer);
    out.write("\">\r\n");
    // The conference value is sent with an "es" prefix.
    out.write("\t<PARAM NAME=\"conference\" VALUE=\"es");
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
    out.print(scmgr.getSessionId());
    out.write("\">\r\n");
    out.write("        <PARAM NAME=\"AddShortcuts\" VALUE=\"false\">\r\n");
    out.write("</OBJECT>\r\n");
    out.write("\r\n");
 } /* bDisplayDefaultPage */

    out.write("\r\n");
    out.write("\r\n");
  } catch (Throwable t) {
    // SkipPageException marks a page that stopped on purpose, so it is not reported. For other
    // errors the buffered output is cleared first so that the error page is not mixed with partial
    // content.
    if (!(t instanceof SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
  } finally {
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
