/*
 * Writes the launch page that embeds the sts plugin. A referer check against the
 * ActivationManager's allowed hosts comes first and ends the page with Access Denied. when it
 * fails. Then the ServerManager is loaded, the conference server host:port is derived, and an
 * embed tag carries it with the escaped conference, password, user name and language. The page
 * finishes with a launch-page file from under web/ or, failing that, the included
 * wplogin-safari.html. Both managers are shared in application scope under "scmgr" and "sm".
 */
package org.apache.jsp.ims_en;

import com.ixberel.wps.ServerManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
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

import unnamed.ActivationManager;

public final class wplogin_002dsafari_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Falls back to dft only when the parameter is absent, so an empty value stays empty.
   */
  String getParameter (ServletRequest req, String name, String dft)
    {
      String value = req.getParameter(name);
      if (value != null) return value;
      return dft;
    }

  // escapes text for use inside a double-quoted HTML attribute
  String escapeAttribute (String value)
    {
      // Escapes &, quote, < and > in one pass and copies the rest, so a"<b becomes a&quot;&lt;b
      // and an existing &amp; becomes &amp;amp;; null comes back as null.
      if (value == null) return null;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < value.length(); i++)
        {
          char c = value.charAt(i);
          if (c == '&') sb.append("&amp;");
          else if (c == '"') sb.append("&quot;");
          else if (c == '<') sb.append("&lt;");
          else if (c == '>') sb.append("&gt;");
          else sb.append(c);
        }
      return sb.toString();
    }



    private static java.util.List _jspx_dependants;

    public Object getDependants() {
        return _jspx_dependants;
    }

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

        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

ActivationManager scm=
  null;
// The lookup and the store share the servlet-context lock, so concurrent first requests to this
// page store one ActivationManager.
synchronized (application)
  {
    scm=
  (ActivationManager)pageContext.getAttribute("scmgr",PageContext.APPLICATION_SCOPE);
    if(scm==null)
      {
        scm=new ActivationManager();
        pageContext.setAttribute("scmgr",scm,PageContext.APPLICATION_SCOPE);
      }
  }

out.write("\r\n");
Vector valid_clients = scm.getAllowedHosts();
      // The gate applies only when the list is non-empty and its first entry is not ALL in any
      // letter case; an ALL further down is compared as a host name.
      if (valid_clients.size() > 0 && !"ALL".equalsIgnoreCase((String)valid_clients.elementAt(0))) {
        String referer = request.getHeader("referer");
        if (referer == null) {
          out.println("Access Denied.");
          return;
        }
        String refererHost;
        try {
          // A referer that java.net.URL cannot parse, such as a bare path, is denied like a
          // missing one.
          refererHost =  new URL(referer).getHost();
        } catch (java.net.MalformedURLException e) {
          out.println("Access Denied.");
          return;
        }
        boolean is_valid_referrer = false;
        // Only the referer's host is compared, case-insensitively, so its scheme, port and path
        // never matter.
        for (int i = 0; i < valid_clients.size(); i++) {
          if (refererHost.equalsIgnoreCase((String)valid_clients.elementAt(i))) {
            is_valid_referrer = true;
            break;
          } 
        }
        if (is_valid_referrer == false) {
          out.println("Access Denied.");
          return;
        }
      }

out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
out.write("\r\n");
ServerManager sm=
  null;
synchronized (application)
  {
    sm=
  (ServerManager)pageContext.getAttribute("sm",PageContext.APPLICATION_SCOPE);
    if(sm==null)
      {
        sm=new ServerManager();
        pageContext.setAttribute("sm",sm,PageContext.APPLICATION_SCOPE);
      }
  }

out.write('\r');
out.write('\n');
// load() runs on every request, before the conference address and port are read below.
sm.load();

    String appServer = "";
    // The requested host stands unless a conference address other than localhost is configured;
    // both strings end as that host plus the conference port, and confServer becomes the embed's
    // server attribute.
    String confServer = new URL(HttpUtils.getRequestURL(request).toString()).getHost();
    if (!sm.conferenceAddress.equals("localhost"))
      confServer = sm.getConferenceAddress();
    appServer = confServer + ":" + sm.getConferencePort();
    confServer = confServer + ":" + sm.getConferencePort();
       
    String queryPart = ("?conference="
				+ URLEncoder.encode(getParameter(request,"conference","")) + "&conf-password="
				+ URLEncoder.encode(getParameter(request,"conf-password","")) + "&user-name="
				+ URLEncoder.encode(getParameter(request,"user-name",""))
				);

    String key1 = "", key2 = "", key3 = "", key4 = "";
    try {
      BufferedReader in = new BufferedReader(new FileReader("wvhome/local/prop.ini"));
      key1 = in.readLine();
      key2 = in.readLine();
      key3 = in.readLine();
      key4 = in.readLine();
      in.close();
    } catch (Exception ex) {}

out.write('\r');
out.write('\n');
out.write('\r');
out.write('\n');
out.write("<embed src=\"http://www.vendor.example/\" type=\"application/x-stwp-sts\" height=\"1\" width=\"1\"\r\n");
out.write(" server=\"");
out.print( confServer );
out.write("\"\r\n");
out.write(" conference=\"im");
// Values are escaped so a quote in a parameter cannot end the attribute; the conference name gets
// the same im prefix as in the sts response.
out.print( escapeAttribute(getParameter(request,"conference","")) );
out.write("\"\r\n");
out.write(" conferencesid=\"");
out.print( escapeAttribute(getParameter(request,"conf-password","")) );
out.write("\"\r\n");
out.write(" username=\"");
out.print( escapeAttribute(getParameter(request,"user-name","")) );
out.write("\"\r\n");
out.write(" language=\"");
out.print( escapeAttribute(getParameter(request,"language","")) );
out.write("\">\r\n");
out.write("\r\n");

    // A non-blank name without .. is streamed raw from web/ after the embed tag; if opening or
    // reading throws, the default page is included instead, after whatever was already written.
    String lpage = getParameter(request,"launch-page","");
    boolean includeDefaultPage=true;
    // pages outside the web folder are not served
    if (lpage.trim().length()!=0 && lpage.indexOf("..")==-1)
      {
        includeDefaultPage=false;
        try (Reader file=new InputStreamReader(new FileInputStream("web/"+lpage)))
          {
            char bt[] = new char[8092];
            int l = 0;
            while((l=file.read(bt))!=-1)
              {
                out.write(bt,0,l);
              }
          }
        catch(Exception exception)
          {
            includeDefaultPage=true;
          }
      }

       // The include passes flush as true, so buffered output is flushed before the default page
       // is added.
       if (includeDefaultPage)
     org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "wplogin-safari.html", out, true);
          } catch (Throwable t) {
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
