/*
 * Handles the advanced settings form for a conference. It binds the request onto the same
 * session-scoped WPConference that the conference edit handler uses, recomputes its times, and
 * rewrites selected bits of its cap value from the cbCap checkboxes. It then forwards to
 * editConference.jsp with fromAdv=true. Nothing is validated or saved here; saving happens when
 * the conference edit form is posted without advSetting.
 */
package org.apache.jsp.ems_en;

import com.ixberel.vms.ConferenceBean;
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
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class editadvConfSettings_005fhandler_jsp extends HttpJspBase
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
 // A null modName sends the request to the moderator login page before any bean is touched.
 String modName = (String)session.getAttribute("modName");
  if(modName == null) {

      out.write("\r\n");
      out.write("    ");
 pageContext.forward("moderatorLogin.jsp"); return; 
  }

      out.write("\r\n");
      out.write("\r\n");
      WPConference conference = null;
      // Uses the same session keys as the conference edit handler, so the settings made here reach
      // that handler's save step.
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
 // Reset precedes binding because the session bean persists between posts.
 conference.reset(); 
      out.write("\r\n");
      JspRuntimeLibrary.introspect(pageContext.findAttribute("conference"), request);
      out.write("\r\n");
 // Computed after binding, so the times reflect this request's values.
 conference.calculateTimes(); 
      out.write("\r\n");
 // When no checkbox is checked, the browser sends no cbCap values and getParameterValues returns
 // null. The empty array then clears all nine bits below.
 String[] caps = request.getParameterValues("cbCap");
   if(caps == null) caps = new String[0];

   // each checked cbCap option sets its capability bit, unchecked ones clear it
   int cap = conference.getCap();
   // Each block clears one bit and sets it again only if its option name is among the values. For
   // example, with a cap of 0x24 and only ppts checked, 0x20 and 4 are cleared and 0x200 is set,
   // giving 0x200. Bits outside the nine handled here keep the value the bean held.
   cap &= ~ 0x20;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("pushs")) {
       // The break stops at the first match, so a repeated value has no further effect.
       cap |= 0x20; break;
     }
   }
   cap &= ~ 0x100;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("webtours")) {
       cap |= 0x100; break;
     }
   }
   cap &= ~ 0x200;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("ppts")) {
       cap |= 0x200; break;
     }
   }
   // This block and the next use small decimal masks, but the clear-then-set pattern is the same.
   cap &= ~ 4;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("dss")) {
       cap |= 4; break;
     }
   }

   cap &= ~ 8;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("dsc")) {
       cap |= 8; break;
     }
   }

   cap &= ~ 0x40;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("audios")) {
       cap |= 0x40; break;
     }
   }
   cap &= ~ 0x80;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("videos")) {
       cap |= 0x80; break;
     }
   }
   cap &= ~ 0x400;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("whiteboard")) {
       cap |= 0x400; break;
     }
   }
   // This is the last of the nine bit blocks. Option names not listed in any block are ignored.
   cap &= ~ 0x1000;
   for(int i = 0; i < caps.length; i++) {
     if(caps[i].equals("graph")) {
       cap |= 0x1000; break;
     }
   }
   // Only the local copy has been changed so far. Writing it back here puts the new bits into the
   // shared session bean.
   conference.setCap(cap); 
      out.write("\r\n");
      out.write("      ");
 // The literal has no '?', so the target is editConference.jsp?fromAdv=true.
 pageContext.forward("editConference.jsp" + ("editConference.jsp".indexOf('?') > 0 ? "&" : "?") + JspRuntimeLibrary.URLEncode("fromAdv", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())); return;
    }
    catch (Throwable t) {
      // SkipPageException ends the page quietly. Other throwables clear buffered output and go to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    }
    finally {
      // Runs on every exit, including the return after the forward, releasing the page context.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
