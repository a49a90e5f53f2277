/*
 * Handles the conference edit form post for a logged-in moderator. The request is bound onto the
 * session-scoped WPConference, and its times are computed. The request goes to the advanced
 * settings page when asked; otherwise passwords, topic and the moderator's disk quota are checked
 * before ConferenceBean stores the conference. Each rejection forwards back to editConference.jsp
 * with an error and fromAdv=true; success forwards to editConferenceSuccess.jsp.
 */
package org.apache.jsp.ems_en;

import com.ixberel.vms.ConferenceBean;
import com.ixberel.vms.Moderator;
import com.ixberel.vms.ModeratorBean;
import com.ixberel.vms.WPConference;

import java.util.List;
import java.util.Vector;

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

public final class editConference_005fhandler_jsp extends HttpJspBase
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


      out.write("\r\n");
 // The moderator's name in the session serves both as the login check and as the key for the quota
 // look-up below.
 String modName = (String)session.getAttribute("modName");
  if(modName == null) {

      out.write("\r\n");
      out.write("    ");
 pageContext.forward("moderatorLogin.jsp"); return; 
  }

      out.write("\r\n");
      out.write("\r\n");
      WPConference conference = null;
      // The session keys conference and conferenceBean are the same ones the advanced settings
      // handler uses. Both pages therefore edit one shared WPConference per session.
      synchronized (session) {
        conference = (WPConference) pageContext.getAttribute("conference", PageContext.SESSION_SCOPE);
        if (conference == null){
          conference = new WPConference();
          pageContext.setAttribute("conference", conference, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\r');
      out.write('\n');
      ConferenceBean conferenceBean = null;
      synchronized (session) {
        conferenceBean = (ConferenceBean) pageContext.getAttribute("conferenceBean", PageContext.SESSION_SCOPE);
        if (conferenceBean == null){
          conferenceBean = new ConferenceBean();
          pageContext.setAttribute("conferenceBean", conferenceBean, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\r');
      out.write('\n');
 // Reset precedes binding because the same session bean is reused on every post of the form.
 conference.reset(); 
      out.write("\r\n");
      JspRuntimeLibrary.introspect(pageContext.findAttribute("conference"), request);
      out.write("\r\n");
 // Runs after binding, so it works on the values just taken from the request.
 conference.calculateTimes(); 
      out.write("\r\n");
 // Any advSetting parameter, even an empty one, skips validation and saving. The bound values stay
 // in the session bean for the advanced settings page to extend.
 if(request.getParameter("advSetting") != null) { 
      out.write("\r\n");
      out.write("    ");
 pageContext.forward("editadvConfSettings.jsp"); return; 
  }

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
 // Both the attendee pair and the presenter pair must be non-empty, and so must the topic. A null
 // from any getter throws NullPointerException into the catch block.
 if(conference.getPassword().length() == 0 ||
       conference.getPassword2().length() == 0 ||
       conference.getPpassword().length() == 0 ||
       conference.getPpassword2().length() == 0 ||
       conference.getTopic().length() == 0) { 
      out.write("\r\n");
      out.write("    ");
 // Every error forward appends fromAdv=true after the error pair, for example
 // editConference.jsp?error=...&fromAdv=true.
 pageContext.forward("editConference.jsp" + ("editConference.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Please fill all required fields.", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("fromAdv", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())); return;
 } else if(!conference.getPassword().equals(conference.getPassword2())) { 
      out.write("\r\n");
      out.write("    ");
 pageContext.forward("editConference.jsp" + ("editConference.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The attendee password and the confirm one do not match.", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("fromAdv", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())); return;
 } else if(!conference.getPpassword().equals(conference.getPpassword2())) { 
      out.write("\r\n");
      out.write("    ");
 pageContext.forward("editConference.jsp" + ("editConference.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The presenter password and the confirm one do not match.", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("fromAdv", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())); return;
 } else {
 // A fresh ModeratorBean is used here, not a session one. If getModerator returns null, the
 // getDiskQuota call below throws into the catch block.
 Moderator moderator = (new ModeratorBean()).getModerator(modName);
 Vector conferences = conferenceBean.getConferences(modName, 0, 1000);
 // total shared folder size of the moderator's other conferences
 long folderSizeCurrent = 0;
 // The conference being edited is skipped by name so its stored size is not counted next to its
 // new size. For example, other conferences of 300 and 200 give 500, whatever the edited one held
 // before.
 for(int i = 0; i < conferences.size(); i++ ) {
   WPConference conf = (WPConference) conferences.elementAt(i);
   if(!conf.getName().equals(conference.getName()))
     folderSizeCurrent += conf.getSharedFolderSize();
 }
 // Continuing the example, a new size of 600 gives 1100. Against a quota of 1000 this is rejected,
 // while a quota of 1100 passes because only a strictly larger total fails.
 if(folderSizeCurrent + conference.getSharedFolderSize() > moderator.getDiskQuota()) { 
      out.write("\r\n");
      out.write("      ");
 pageContext.forward("editConference.jsp" + ("editConference.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("The document center size exceeds your quota.", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("fromAdv", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())); return;
 } else if(!conferenceBean.createConference(conference)) { 
      out.write("\r\n");
      out.write("      ");
 // Reached only after every field check and the quota check pass. A false result from
 // createConference is reported on the edit page.
 pageContext.forward("editConference.jsp" + ("editConference.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("error", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Failed to create this conference.", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("fromAdv", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())); return;
 } else { 
      out.write("\r\n");
      out.write("\r\n");
 // Success forwards without parameters.
 pageContext.forward("editConferenceSuccess.jsp"); return; 
 } 
 } 
    }
    catch (Throwable t) {
      // SkipPageException ends the page quietly. Other throwables, such as the null cases above,
      // clear the buffer and go to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    }
    finally {
      // Releases the page context on every exit, including the returns after forwards.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
