/*
 * Renders the administrator login page and checks a posted login in the same request. When the
 * request carries the login button and AdministratorAuthenticator accepts the name and password,
 * the name is stored in the session under adminLogined and a link to the administrator editor is
 * shown. Otherwise the form is shown again, with an error line only when a login was actually
 * submitted.
 */
package org.apache.jsp.ems_en;

import com.ixberel.vms.AdministratorAuthenticator;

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

public final class adminLogin_jsp extends HttpJspBase
    implements JspSourceDependent {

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
            // Asks for a page context with no error page, a session, an 8192-character output
            // buffer and auto-flush, so session is non-null below.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write("<HTML>\r\n");
      out.write("<BODY>\r\n");
 String name = request.getParameter("name");
  // The login parameter is the submit button's name, so it is present only when the form was
  // posted; the && short-circuits, so the password is checked only then.
  if(request.getParameter("login") != null &&
     new AdministratorAuthenticator().checkPassword(name, request.getParameter("password"))) {
    session.setAttribute("adminLogined", name);

      out.write("<P>You are logged in as the administrator.</P>\r\n");
      out.write("<A HREF=\"editAdministrator.jsp\">Edit administrator</A>\r\n");
 } else {
    if(request.getParameter("login") != null) { 
      out.write("<P>Wrong name or password.</P>\r\n");
 } 
      out.write("<FORM METHOD=\"POST\" ACTION=\"adminLogin.jsp\">\r\n");
      out.write("Name <INPUT NAME=\"name\"><BR>\r\n");
      out.write("Password <INPUT TYPE=\"password\" NAME=\"password\"><BR>\r\n");
      out.write("<INPUT TYPE=\"submit\" NAME=\"login\" VALUE=\"Login\">\r\n");
      out.write("</FORM>\r\n");
 } 
      out.write("</BODY>\r\n");
      out.write("</HTML>\r\n");
    }
    catch (Throwable t) {
      // SkipPageException ends the page without an error; anything else discards the
      // still-buffered output and goes to handlePageException.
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
