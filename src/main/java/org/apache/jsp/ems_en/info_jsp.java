/*
 * Shows a single message taken from the info request parameter, escaped for HTML, on an otherwise
 * empty page; without the parameter the body is empty.
 */
package org.apache.jsp.ems_en;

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
import org.apache.jasper.runtime.JspSourceDependent;

public final class info_jsp extends HttpJspBase
    implements JspSourceDependent {

  // Escapes a value for output in HTML text or inside an attribute
  private String escapeHtml(String value) {
    // Escaping & first keeps the entities from the other replacements intact, so 5 > 3 & 2 < 4
    // prints as 5 &gt; 3 &amp; 2 &lt; 4.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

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
            // Requests no error page, a session, an 8192-character buffer and auto-flush; the page
            // body itself does not use the session.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write("<HTML>\r\n");
      out.write("<BODY>\r\n");
 // The parameter is tested for null first because escapeHtml would throw on null.
 if(request.getParameter("info") != null) { 
      out.write("<P>");
      out.print(escapeHtml(request.getParameter("info")));
      out.write("</P>\r\n");
 } 
      out.write("</BODY>\r\n");
      out.write("</HTML>\r\n");
    }
    catch (Throwable t) {
      // SkipPageException ends the page without an error; other failures discard the buffered
      // output and go to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    }
    finally {
      // Releases the page context whether the body finished or threw.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
