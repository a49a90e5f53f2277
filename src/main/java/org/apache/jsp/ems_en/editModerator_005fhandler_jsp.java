/*
 * Handles a moderator's post to change their own account. A session without modName goes to the
 * moderator login page. The request is bound onto a session-scoped Moderator bean and checked for
 * filled fields, matching passwords, and a name equal to the logged-in one before the
 * session-scoped ModeratorBean saves it. Failures return to editModerator1.jsp with an error, and
 * success goes to info.jsp with a message.
 */
package org.apache.jsp.ems_en;

import com.ixberel.vms.Moderator;
import com.ixberel.vms.ModeratorBean;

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

public final class editModerator_005fhandler_jsp extends HttpJspBase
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
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write('\r');
      out.write('\n');
 // A null modName means no moderator login in this session. The value is also kept for the
 // ownership check further down.
 String modName = (String)session.getAttribute("modName");
  if(modName == null) {

      out.write("\r\n");
      out.write("    ");
 pageContext.forward("moderatorLogin.jsp"); return; 
  }

      out.write("\r\n");
      out.write("\r\n");
      Moderator moderator = null;
      // The session lock makes finding or creating the bean atomic, so parallel requests in one
      // session share a single Moderator.
      synchronized (session) {
        moderator = (Moderator) pageContext.getAttribute("moderator", PageContext.SESSION_SCOPE);
        if (moderator == null){
          moderator = new Moderator();
          pageContext.setAttribute("moderator", moderator, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\r');
      out.write('\n');
      ModeratorBean moderatorBean = null;
      synchronized (session) {
        moderatorBean = (ModeratorBean) pageContext.getAttribute("moderatorBean", PageContext.SESSION_SCOPE);
        if (moderatorBean == null){
          moderatorBean = new ModeratorBean();
          pageContext.setAttribute("moderatorBean", moderatorBean, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\r');
      out.write('\n');
 // The session bean is reused across posts, so it is reset before the request parameters are
 // copied onto its matching properties.
 moderator.reset(); 
      out.write("\r\n");
      JspRuntimeLibrary.introspect(pageContext.findAttribute("moderator"), request);
      out.write("\r\n");
      out.write("\r\n");
 // The first failing check chooses the error. A null name or password would throw
 // NullPointerException into the catch block.
 if(moderator.getName().length() == 0 ||
       moderator.getPassword().length() == 0 ||
       moderator.getPassword2().length() == 0) { 
      out.write("\r\n");
      out.write("    ");
 pageContext.forward("editModerator1.jsp" + ("editModerator1.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Please fill all required fields.", request.getCharacterEncoding())); return;
 } else if(! moderator.getPassword().equals(moderator.getPassword2())) { 
      out.write("\r\n");
      out.write("    ");
 pageContext.forward("editModerator1.jsp" + ("editModerator1.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The passord and the confirm password do not match.", request.getCharacterEncoding())); return;
 } else if(!moderator.getName().equals(modName)) { 
      out.write("\r\n");
      out.write("      ");
 // The posted name must equal the logged-in moderator's name, so only the own record reaches
 // updateModerator. A mismatch reports the same message as a failed update, so the two cases look
 // alike on the edit page.
 pageContext.forward("editModerator1.jsp" + ("editModerator1.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Failed to update this moderator.", request.getCharacterEncoding())); return;
 } else if(!moderatorBean.updateModerator(moderator)) { 
      out.write("\r\n");
      out.write("      ");
 // Reached only after all checks pass. A false result from updateModerator is reported on the edit
 // page.
 pageContext.forward("editModerator1.jsp" + ("editModerator1.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Failed to update this moderator.", request.getCharacterEncoding())); return;
 } else { 
      out.write("\r\n");
      out.write("      ");
 // The literal holds no '?', so this becomes info.jsp?info= followed by the encoded message.
 pageContext.forward("info.jsp" + ("info.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("info", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The moderator has been updated successfully.", request.getCharacterEncoding())); return;
 } 
    }
    catch (Throwable t) {
      // SkipPageException is passed over. Any other throwable clears buffered output before
      // handlePageException takes it.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    }
    finally {
      // Runs after the early returns as well, so the page context is always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
