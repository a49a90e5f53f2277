/*
 * Handles the administrator edit form post. A session without the adminLogined attribute is sent
 * to the login page. Otherwise the request parameters are bound onto a session-scoped
 * Administrator bean, required fields and the password pair are checked, and a session-scoped
 * AdministratorAuthenticator stores the change. Every path ends in a forward, either back to
 * editAdministrator.jsp with an error parameter or to info.jsp with a message, so the page itself
 * writes only line breaks.
 */
package org.apache.jsp.ems_en;

import com.ixberel.vms.Administrator;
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
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class editAdministrator_005fhandler_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * Not assigned anywhere in this class, so getDependants returns null.
     */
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
            // Asks for a session, an 8192-character buffer and autoflush. The buffer keeps the
            // line breaks written below uncommitted, and the later forward calls need that because
            // they discard buffered output.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write('\r');
      out.write('\n');
 
  // Any session without an adminLogined attribute goes to adminLogin.jsp, whatever value the
  // attribute would hold.
  if(session.getAttribute("adminLogined") == null) {

      out.write("\r\n");
      out.write("    ");
 // The return ends the service method right after the forward, so no bean work or output follows
 // it.
 pageContext.forward("adminLogin.jsp"); return; 
  }

      out.write("\r\n");
      out.write("\r\n");
      Administrator administrator = null;
      // Locking the session makes the look-up and the create-if-missing one step. Concurrent
      // requests in the same session then share one Administrator.
      synchronized (session) {
        administrator = (Administrator) pageContext.getAttribute("administrator", PageContext.SESSION_SCOPE);
        if (administrator == null){
          administrator = new Administrator();
          pageContext.setAttribute("administrator", administrator, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\r\n");
      AdministratorAuthenticator administratorAuthenticator = null;
      synchronized (session) {
        administratorAuthenticator = (AdministratorAuthenticator) pageContext.getAttribute("administratorBean", PageContext.SESSION_SCOPE);
        if (administratorAuthenticator == null){
          administratorAuthenticator = new AdministratorAuthenticator();
          pageContext.setAttribute("administratorBean", administratorAuthenticator, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\r');
      out.write('\n');
 // The bean lives in the session and is reused across posts, so reset runs before binding. Only
 // parameters present in this request then overwrite what reset leaves.
 administrator.reset(); 
      out.write("\r\n");
      // Copies each request parameter whose name matches a bean property into the bean through
      // that property's setter.
      JspRuntimeLibrary.introspect(pageContext.findAttribute("administrator"), request);
      out.write("\r\n");
      out.write("\r\n");
 // Checks run in order and the first failure picks the message. A getter returning null throws
 // NullPointerException, which the catch block hands to handlePageException.
 if(administrator.getName().length() == 0 ||
       administrator.getPassword().length() == 0 ||
       administrator.getPassword2().length() == 0) { 
      out.write("\r\n");
      out.write("    ");
 // The literal page name contains no '?', so the query starts with '?'. This gives
 // editAdministrator.jsp?error= followed by the message, encoded with the request's character
 // encoding.
 pageContext.forward("editAdministrator.jsp" + ("editAdministrator.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Please fill all required fields.", request.getCharacterEncoding())); return;
 } else if(! administrator.getPassword().equals(administrator.getPassword2())) { 
      out.write("\r\n");
      out.write("    ");
 pageContext.forward("editAdministrator.jsp" + ("editAdministrator.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The passord and the confirm password do not match.", request.getCharacterEncoding())); return;
 } else if(!administratorAuthenticator.updateAdministrator(administrator)) { 
      out.write("\r\n");
      out.write("      ");
 // Reached only when all three fields are filled and both passwords are equal. A false result from
 // updateAdministrator is reported on the edit page.
 pageContext.forward("editAdministrator.jsp" + ("editAdministrator.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Failed to update this administrator.", request.getCharacterEncoding())); return;
 } else { 
      out.write("\r\n");
      out.write("      ");
 pageContext.forward("info.jsp" + ("info.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("info", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The administrator has been updated successfully.", request.getCharacterEncoding())); return;
 } 
    }
    catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable first clears what is still
      // buffered, so partial output does not precede the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    }
    finally {
      // Runs on every exit, including the returns after forwards, so the page context always goes
      // back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
