/*
 * Renders the advanced settings form for the conference held in the session. Every field of the
 * conference form is re-sent as a hidden input carrying the conference's current value, followed
 * by one checkbox per capability, ticked when its bit is set in the conference's cap value.
 * capNames, capBits and capLabels are parallel arrays read by the same index, and the form posts
 * to editadvConfSettings_handler.jsp.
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

public final class editadvConfSettings_jsp extends HttpJspBase
    implements JspSourceDependent {

  // Escapes a value for output in HTML text or inside an attribute
  private String escapeHtml(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // Writes one input of the form holding the conference's value of that property
  private void writeInput(JspWriter out, Object conference, String type, String name) throws Exception {
    // The type and name come from constants in this class, so only the value needs escaping.
    out.write("<INPUT TYPE=\"" + type + "\" NAME=\"" + name + "\" VALUE=\"");
    out.print(escapeHtml(JspRuntimeLibrary.toString(JspRuntimeLibrary.handleGetProperty(conference, name))));
    out.write("\">");
  }

  // the conference form's fields, posted again because the handler resets the conference
  private static String[] fields = {"name", "topic", "password", "password2", "ppassword", "ppassword2",
    "selectyear", "selectmonth", "selectdate", "selecthour", "selectminute",
    "expireyear", "expiremonth", "expiredate", "sharedFolderSize", "usermax", "description", "homePage",
    "duration", "timezone", "mod", "cap"};

  /**
   * Index i of capNames, capBits and capLabels describes one checkbox; the loop runs over
   * capNames.length, so the other two arrays must be at least as long and in the same order.
   */
  private static String[] capNames = {"pushs", "webtours", "ppts", "dss", "dsc", "audios", "videos", "whiteboard", "graph"};
  private static int[] capBits = {0x20, 0x100, 0x200, 4, 8, 0x40, 0x80, 0x400, 0x1000};
  private static String[] capLabels = {"Push pages", "Web tour", "PowerPoint", "Share the desktop",
    "Control a shared desktop", "Send audio", "Send video", "Whiteboard", "Graph"};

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

 // Expects the conference attribute to be set; its getCap and property reads below fail without
 // it, and the failure goes to handlePageException.
 WPConference conference = (WPConference)session.getAttribute("conference");
      out.write("<HTML>\r\n");
      out.write("<BODY>\r\n");
      out.write("<FORM METHOD=\"POST\" ACTION=\"editadvConfSettings_handler.jsp\">\r\n");
 for(int i = 0; i < fields.length; i++) {
      writeInput(out, conference, "hidden", fields[i]);
      out.write("\r\n");
 }
 for(int i = 0; i < capNames.length; i++) {
      // All checkboxes share the name cbCap, so the request carries one cbCap value, such as
      // webtours, for each ticked box and none for unticked ones.
      out.write("<INPUT TYPE=\"checkbox\" NAME=\"cbCap\" VALUE=\"" + capNames[i] + "\"");
      // A box is ticked when its bit is set: with cap 0x120, both 0x120 & 0x20 and 0x120 & 0x100
      // are non-zero, so Push pages and Web tour are ticked, while 0x120 & 0x200 is 0 and
      // PowerPoint stays clear.
      if((conference.getCap() & capBits[i]) != 0) out.write(" CHECKED");
      out.write("> " + capLabels[i] + "<BR>\r\n");
 }
      out.write("<INPUT TYPE=\"submit\" VALUE=\"OK\">\r\n");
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
