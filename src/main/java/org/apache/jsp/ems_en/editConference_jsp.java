/*
 * Renders the conference creation form for a logged-in moderator, forwarding to moderatorLogin.jsp
 * when modName is missing from the session. The values shown come from a WPConference: the one in
 * the session when the request carries fromAdv, otherwise a new template whose times are split by
 * seperateTimes. Each row of fields becomes a labelled input whose value is read from the
 * conference property of the same name. The hidden mod and cap inputs carry the moderator and
 * capability value to editConference_handler.jsp.
 */
package org.apache.jsp.ems_en;

import com.ixberel.vms.WPConference;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class editConference_jsp extends HttpJspBase
    implements JspSourceDependent {

  // Escapes a value for output in HTML text or inside an attribute
  private String escapeHtml(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // Writes one input of the form holding the conference's value of that property
  private void writeInput(JspWriter out, Object conference, String type, String name) throws Exception {
    // The type and name are written as given, so they come only from the constant fields table and
    // the hidden-field calls below.
    out.write("<INPUT TYPE=\"" + type + "\" NAME=\"" + name + "\" VALUE=\"");
    // handleGetProperty reads the bean property named by name from the conference, so each name
    // must match a readable property of WPConference; for example, topic reads getTopic. The value
    // is escaped because it lands inside the quoted VALUE attribute.
    out.print(escapeHtml(JspRuntimeLibrary.toString(JspRuntimeLibrary.handleGetProperty(conference, name))));
    out.write("\">");
  }

  /**
   * Each row holds a label, an input type, and the property name that is both read for the value
   * and sent as the request parameter.
   */
  private static String[][] fields = {
    {"Conference ID (optional)", "text", "name"},
    {"Topic", "text", "topic"},
    {"Attendee password", "password", "password"},
    {"Confirm attendee password", "password", "password2"},
    {"Presenter password", "password", "ppassword"},
    {"Confirm presenter password", "password", "ppassword2"},
    {"Start year", "text", "selectyear"},
    {"Start month (0 = January)", "text", "selectmonth"},
    {"Start day", "text", "selectdate"},
    {"Start hour (0-23)", "text", "selecthour"},
    {"Start minute", "text", "selectminute"},
    {"Expire year", "text", "expireyear"},
    {"Expire month (0 = January)", "text", "expiremonth"},
    {"Expire day", "text", "expiredate"},
    {"Document center size (bytes)", "text", "sharedFolderSize"},
    {"Seats", "text", "usermax"},
    {"Description", "text", "description"},
    {"Home page", "text", "homePage"},
    {"Duration (minutes)", "text", "duration"},
    {"Time zone", "text", "timezone"}
  };

    private static List _jspx_dependants;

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

 String modName = (String)session.getAttribute("modName");
  if(modName == null) {
    // The return stops this method after the forward, so none of the form is written into the
    // forwarded response.
    pageContext.forward("moderatorLogin.jsp"); return; 
  }
 // a new conference starts from the template; one sent back by a handler shows its values
 WPConference conference = (WPConference)session.getAttribute("conference");
 // A conference in the session is kept only when fromAdv is present; a plain visit starts from a
 // new template, which is not stored in the session here.
 if(conference == null || request.getParameter("fromAdv") == null) {
   conference = WPConference.newInstance();
   conference.seperateTimes();
 }
 // The template or the returned conference is stamped with the logged-in moderator before the
 // hidden mod input reads it back.
 conference.setMod(modName);
      out.write("<HTML>\r\n");
      out.write("<BODY>\r\n");
 if(request.getParameter("error") != null) { 
      out.write("<P>");
      out.print(escapeHtml(request.getParameter("error")));
      out.write("</P>\r\n");
 } 
      out.write("<FORM METHOD=\"POST\" ACTION=\"editConference_handler.jsp\">\r\n");
 for(int i = 0; i < fields.length; i++) {
      out.write(fields[i][0] + " ");
      writeInput(out, conference, fields[i][1], fields[i][2]);
      out.write("<BR>\r\n");
 }
      writeInput(out, conference, "hidden", "mod");
      writeInput(out, conference, "hidden", "cap");
      out.write("\r\n");
      out.write("<INPUT TYPE=\"submit\" VALUE=\"Create\">\r\n");
      // Only this button has a name, so the request carries advSetting only when it is pressed,
      // and Create posts without it.
      out.write("<INPUT TYPE=\"submit\" NAME=\"advSetting\" VALUE=\"Advanced settings\">\r\n");
      out.write("</FORM>\r\n");
      out.write("</BODY>\r\n");
      out.write("</HTML>\r\n");
    }
    catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    }
    finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
