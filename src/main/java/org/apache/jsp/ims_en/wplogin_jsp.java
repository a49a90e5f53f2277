/*
 * Serves the launch page that starts the conference client through an OBJECT tag. After the same
 * referer gate as the embed launch page, the User-Agent is parsed by the helper methods, and only
 * an agent read as Internet Explorer on Windows gets the HTML page; any other gets one line of
 * text. The page holds a codeBase and PARAMs built from the ServerManager's address, port and
 * encryption, escaped request parameters, four lines of a properties file and the
 * ActivationManager's session id. It then appends a launch-page file from under web/ims/ or the
 * included wplogin.html.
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

public final class wplogin_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


/**
 * Returns dft only when the parameter is absent; an empty value stays empty.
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
    // One pass turns &, quote, < and > into entities, so a"<b becomes a&quot;&lt;b; null comes
    // back as null.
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

   /**
    * Tests the lowercased agent in a fixed order and returns on the first hit, so any win95, win98
    * or windows token beats linux, and linux beats x11. For mac os it returns the agent's own-case
    * text from that token up to the first ; and then the first ), e.g. (Mac OS X 10_15; rv) gives
    * Mac OS X 10_15. Callers must pass a non-null agent.
    */
   private String getOs( String userAgent)
    {
      String lowerAgent = userAgent.toLowerCase();
      // offset = index where searched text occurs
      int offset;
      
      if ( ( offset = lowerAgent.indexOf("win95") )>-1 )
        {
          return "Windows";
        }
      else if ( ( offset = lowerAgent.indexOf("win98") )>-1 )
        {
          return "Windows";
        }
      else if ( ( offset = lowerAgent.indexOf("windows") ) > -1 )
        {
          return "Windows";
        } 
      else if ( ( offset = lowerAgent.indexOf("linux") ) > -1 )
        {
          return "Linux";
        } 
      else if ( ( offset = lowerAgent.indexOf("x11") ) > -1 )
        {
          return "UNIX";
        } 
      else if ( ( offset = lowerAgent.indexOf("mac os") ) > -1 )
        {
          String ret = userAgent.substring(offset).trim();
          int offset1;
          if ( ( offset1 = ret.indexOf(";") ) > -1 )
          {
            ret = ret.substring(0, offset1);
          }
          if ( ( offset1 = ret.indexOf(")") ) > -1 )
          {
            ret = ret.substring(0, offset1);
          }
          return ret;
        } 
      else if ( ( offset = lowerAgent.indexOf("mac") ) > -1 )
        {
          return "Mac";
        } 
      else
        {
          return "Unknown";
        }
      } 
  /**
   * Unlike its neighbours it expects an already lowercased agent. Order decides ties: opera beats
   * msie, and an agent with mozilla but none of the earlier tokens is reported as Netscape; an
   * empty agent gives Unknown.
   */
  private String getBrowser( String agent)
    {
      String br;
      if( agent.indexOf("opera")>-1 ) 
        {
          br = "Opera";
        } 
      else if( agent.indexOf("msie")>-1 ) 
        {
          br = "Internet Explorer";
        } 
      else if( agent.indexOf("netscape")>-1 ) 
        {
          br = "Netscape";
        } 
      else if( agent.indexOf("mozilla")>-1 ) 
        {
          br = "Netscape";
        } 
      else 
        {
          br = "Unknown";
        }
      return br;
    }
  /**
   * Takes the text after the first browser token found, trims it, cuts at the first space and then
   * the first ;, and drops anything up to a /. E.g. Xyz (msie 6.0; windows) gives 6.0 from " 6.0;
   * windows)", and Mozilla/5.0 (X11) gives /5.0 and then 5.0. With no token the result is Unknown.
   */
  private String getBrowserVersion( String userAgent )
    {
      String br;
      String lowerName = userAgent.toLowerCase();
      int offset;
      if( ( offset = lowerName.indexOf("opera") )>-1 ) 
        {
          br = userAgent.substring(offset+5);
        } 
      else if( ( offset = lowerName.indexOf("msie") )>-1 ) 
        {
          br = userAgent.substring(offset+4);
        } 
      else if( ( offset = lowerName.indexOf("netscape") )>-1 ) 
        {
          br = userAgent.substring(offset+8);
        } 
      else if( ( offset = lowerName.indexOf("mozilla") )>-1 ) 
        {
          br = userAgent.substring(offset+7);
        } 
      else 
        {
          br = "Unknown";
        }
      br = br.trim();
      int index;
      if ((index=br.indexOf(" ")) > -1) 
        {
          br = br.substring(0, index);
        }
      if ((index=br.indexOf(";")) > -1) 
        {
          br = br.substring(0, index);
        }
      if ((index=br.indexOf("/")) > -1) 
        {
          br = br.substring(index+1);
        }
      return br;
   
    }
  /**
   * Returns the leading product name: the text before the first slash, else before the first
   * space, else Unknown. E.g. Mozilla/5.0 (X11) gives Mozilla and abc def gives abc; a slash at
   * index 0 gives an empty string.
   */
  private String getCodeType( String product  )
    {
      String codetype="Unknown";
      int index = product.indexOf("/");
      if ( index == -1 ) 
        {
          int index2 = product.indexOf(" ");
          if ( index2 != -1 ) 
            {
              codetype = product.substring(0,index2);
            } 
          else 
            {
              codetype = "Unknown";
            }
        } 
      else 
        {
          codetype = product.substring(0,index);
        }
      return codetype;
    }
  /**
   * Skips the code type and one separator after it, then cuts at the next space, so Mozilla/5.0
   * (X11) gives 5.0. Because getCodeType returns either a prefix of product or Unknown, indexOf
   * here finds the type at index 0; an Unknown type returns Unknown.
   */
  private String getCodeTypeVersion( String product )
    {
      String codetype = this.getCodeType(product);
      String codetypeV="Unknown";
      if ( codetype.equals("Unknown") != true ) 
        {
          codetypeV = product.substring(product.indexOf(codetype)+
                                        codetype.length()+1);
          int index = codetypeV.indexOf(" ");
          if ( index != -1 )
            {
              codetypeV = codetypeV.substring(0, index);
            }
        } 
      return codetypeV;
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
            response.setContentType("text/html; charset=UTF8");
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write('\r');
out.write('\n');
ActivationManager scm=
  null;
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

out.write('\r');
out.write('\n');
Vector valid_clients = scm.getAllowedHosts();
      // Same gate as the embed launch page: skipped for an empty list or a leading ALL, otherwise
      // a missing, unparsable or unlisted referer host ends the page with Access Denied.
      if (valid_clients.size() > 0 && !"ALL".equalsIgnoreCase((String)valid_clients.elementAt(0))) {
        String referer = request.getHeader("referer");
        if (referer == null) {
          out.println("Access Denied.");
          return;
        }
        String refererHost;
        try {
          refererHost =  new URL(referer).getHost();
        } catch (java.net.MalformedURLException e) {
          out.println("Access Denied.");
          return;
        }
        boolean is_valid_referrer = false;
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
String userAgent = request.getHeader("user-agent");
// A missing header becomes empty, which every helper below accepts and maps to Unknown.
if (userAgent == null) userAgent = "";
    String os = this.getOs(userAgent);
    String br = this.getBrowser(userAgent.toLowerCase());
    String brV = this.getBrowserVersion(userAgent);
    String codetype = this.getCodeType(userAgent);
    String codetypeV = this.getCodeTypeVersion(userAgent);
    // Both tests must pass; an Unknown OS or browser, or Internet Explorer on any OS other than
    // Windows, gets only the message.
    if ( !"Internet Explorer".equals(br) || !"Windows".equals(os) ) 
      {

out.write("\r\n");
out.write("Please use Internet Explorer to open this page.\r\n");

      } 
    else 
      {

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
// Sets the adminPath property, as jsp:setProperty would, on the object findAttribute returns for
// sm, which is the application-scope manager unless a page, request or session attribute of that
// name exists.
org.apache.jasper.runtime.JspRuntimeLibrary.introspecthelper(pageContext.findAttribute("sm"), "adminPath", "wvhome/default/sysmgr.ini", null, null, false);
out.write('\r');
out.write('\n');

    String appServer = "";
    // Same address rule as the other pages: the requested host unless a non-localhost conference
    // address is configured, then host:port for both strings.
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
    // Reads the first four lines of the file, resolved against the server's working directory; any
    // exception resets all four to empty, while a file with fewer lines leaves the later keys
    // null.
    try {
      BufferedReader in = new BufferedReader(new FileReader("wvhome/local/prop.ini"));
      key1 = in.readLine();
      key2 = in.readLine();
      key3 = in.readLine();
      key4 = in.readLine();
      in.close();
    } catch (Exception ex) {
      key4 = "";
      key3 = "";
      key2 = "";
      key1 = "";
    };
    
    // Reinterprets the parameter as UTF-8: if the container decoded its bytes as ISO-8859-1,
    // re-encoding in that charset restores them, so the bytes C3 A9, seen as two chars, become é.
    // Only user-name is treated this way.
    String user_name = new String(getParameter(request,"user-name","").getBytes("ISO-8859-1"), "UTF8");

out.write("\r\n");
out.write("<HTML>\r\n");
out.write("\r\n");
out.write("<HEAD>\r\n");
out.write("\t<TITLE>Start Client Software</TITLE>\r\n");
out.write("<META http-equiv=\"Content-Style-Type\" content=\"text/css\">\r\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\r\n");
out.write("</HEAD>\r\n");
out.write("<BODY BGCOLOR=\"#FFFFFF\">\r\n");
out.write("<OBJECT id=\"WebPresentation\" codeBase=\"");

    // With encryption ssl in any letter case the codeBase is https plus confServer, otherwise http
    // plus appServer; the two strings are equal, so only the scheme differs.
    if ("ssl".equalsIgnoreCase(sm.getEncryption())) 
      {
        out.print("https://"+confServer);
      } 
    else 
      {
        out.print("http://"+appServer);
      }

out.write("/wp/wpax.cab#version=7,0,0,0\" height=\"1\" width=\"1\"\r\n");
out.write("\tclassid=\"CLSID:F1946764-3B40-4be3-A87D-F371B112308F\">\r\n");
out.write("\t<PARAM NAME=\"appServer\" VALUE=\"");
// Request parameters appServer and gateway, when present, replace the derived addresses in these
// PARAMs but not in codeBase.
out.print( escapeAttribute(getParameter(request,"appServer",appServer)) );
out.write("\">\r\n");
out.write("\t<PARAM NAME=\"confServer\" VALUE=\"");
out.print( escapeAttribute(getParameter(request,"gateway",confServer)) );
out.write("\">\r\n");
out.write("\t<PARAM NAME=\"conference\" VALUE=\"im");
out.print( escapeAttribute(getParameter(request,"conference","")) );
out.write("\">\r\n");
out.write("\t<PARAM NAME=\"conferenceSID\" VALUE=\"");
out.print( escapeAttribute(getParameter(request,"conf-password","")) );
out.write("\">\r\n");
out.write("\t<PARAM NAME=\"language\" VALUE=\"");
out.print( escapeAttribute(getParameter(request,"language","")) );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"userName\" VALUE=\"");
out.print( escapeAttribute(user_name) );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"style\" VALUE=\"");
out.print( escapeAttribute(getParameter(request,"style","default")) );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"key1\" VALUE=\"");
out.print( key1 );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"key2\" VALUE=\"");
out.print( key2 );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"key3\" VALUE=\"");
out.print( key3 );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"key4\" VALUE=\"");
out.print( key4 );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"csprotocol\" VALUE=\"");
out.print( escapeAttribute(getParameter(request,"csprotocol","auto")) );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"session\" VALUE=\"");
out.print( scm.getSessionId() );
out.write("\">\r\n");
out.write("        <PARAM NAME=\"AddShortcuts\" VALUE=\"false\">\r\n");
out.write("\t<param name=\"SRC\" value>\r\n");
out.write("\t<param name=\"userSID\" value>\r\n");
out.write("\t<param name=\"msgVisible\" value=\"true\">\r\n");
out.write("\t<param name=\"forceAll\" value=\"false\">\r\n");
out.write("\t<param name=\"scode\" value>\r\n");
out.write("</OBJECT>\r\n");

    // Same launch-page handling as the embed launch page, rooted at web/ims/: a non-blank name
    // without .. is streamed raw, and any open or read failure falls back to wplogin.html after
    // whatever was already written.
    String lpage = getParameter(request,"launch-page","");
    boolean includeDefaultPage=true;
    // pages outside the web/ims folder are not served
    if (lpage.trim().length()!=0 && lpage.indexOf("..")==-1)
      {
        includeDefaultPage=false;
        try (Reader file=new InputStreamReader(new FileInputStream("web/ims/"+lpage)))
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

       if (includeDefaultPage)
        {
   

out.write('\r');
out.write('\n');
 org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "wplogin.html", out, true);
 

out.write('\r');
out.write('\n');
}

out.write("\r\n");
out.write("</BODY>\r\n");
out.write("</HTML>\r\n");
 } 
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
