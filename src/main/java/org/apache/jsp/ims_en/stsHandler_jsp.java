/*
 * Answers with a body of the application/x-stwp-sts type made of five key="value" lines:
 * application server, conference server, conference, password and user name. It fetches or creates
 * the ServerManager kept in application scope under "sm", builds host:port from it and the
 * request, then fills the other lines from request parameters with defaults, each passed through
 * configValue.
 */
package org.apache.jsp.ims_en;

import com.ixberel.wps.ServerManager;

import java.net.URL;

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

public final class stsHandler_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Returns dft only when the parameter is absent; a present but empty value, as from ?user-name=,
   * comes back empty.
   */
  String getParameter (ServletRequest req, String name, String dft)
    {
      String value = req.getParameter(name);
      if (value != null) return value;
      return dft;
    }

  // keeps a value within its own double-quoted line of the config
  private String configValue (String value)
    {
      // Null stays null; quotes, CR and LF are dropped rather than escaped, so a value a"b
      // followed by a newline and c becomes abc and cannot close its line early or add a key.
      if (value == null) return null;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < value.length(); i++)
        {
          char c = value.charAt(i);
          if (c != '"' && c != '\r' && c != '\n') sb.append(c);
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
            response.setContentType("text/html; charset=ISO8859_1");
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write('\r');
out.write('\n');
out.write('\r');
out.write('\n');
ServerManager sm=
  null;
synchronized (session)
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

  // Starts from the host the client requested; any configured conference address other than
  // localhost replaces it.
  String host=new URL(HttpUtils.getRequestURL(request).toString()).getHost();
  if (!sm.conferenceAddress.equals("localhost"))
    host=sm.getConferenceAddress();
  
  // Both entries are built the same way, so host h with conference port 1503 gives h:1503 for
  // each.
  String appServer=host+":"+sm.getConferencePort();

  String confServer=host+":"+sm.getConferencePort();

// Replaces the HTML type set above; the response is not yet committed, since only a few line
// breaks sit in the 8192-char buffer so far.
response.setContentType("application/x-stwp-sts");

out.write("\r\n");
out.write("appServer=\"");
out.print(appServer);
out.write("\"\r\n");
out.write("confServer=\"");
out.print(confServer);
out.write("\"\r\n");
out.write("conference=\"im");
// The literal im prefix comes first, so conference=Sales yields conference="imSales" and a missing
// parameter yields "imGeneral".
out.print(configValue(getParameter(request,"conference","General")));
out.write("\"\r\n");
out.write("conferenceSID=\"");
out.print( configValue(getParameter(request,"conf-password","")) );
out.write("\"\r\n");
out.write("username=\"");
out.print( configValue(getParameter(request,"user-name","guest")) );
out.write('"');
out.write('\r');
out.write('\n');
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
