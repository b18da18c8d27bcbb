/*
 * Serves an error page whose template depends on the section the session was last in. init runs a
 * check against the application's jar file and records the result in ServerIdentification. doGet
 * redirects to the unauthorized URL when that check failed. Otherwise it makes sure the session
 * has a UserBean, picks a template from the TOPMENU session attribute, adds the menu for the user
 * and writes the page.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NcsExceptionServlet extends BaseServlet {

   // HTM Files
   private String NCS_EXCEPTION_1;
   private String NCS_EXCEPTION_2;
   private String NCS_EXCEPTION_3;

   /**
     *  Initialize global variables
     */
   public void init() throws ServletException
   {
      super.init();
      String jarfilePath = this.getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");

      onlineCheck myCheck = new onlineCheck();
      // The result stays in ServerIdentification for the life of the servlet and is tested at the
      // start of each doGet.
      if(myCheck.chk(jarfilePath)) {
        super.ServerIdentification = true;
        System.out.println("Check passed!");
      }
      else{
        super.ServerIdentification = false;
        System.out.println("Check NOT passed!");
      }
   }


   /**
     *  Process the HTTP Get request
     */
   public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
   {
      if(!super.ServerIdentification) {
        response.sendRedirect(super.url.unauthorizedurl);
        return;
      }
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      setDMSessionVar(request);
      StringBuffer sbHTML = new StringBuffer();
      try {
        // Get HttpSession
        HttpSession session = request.getSession(true);
        // Get UserBean
        UserBean userbean = (UserBean)session.getAttribute("LOGINUSER");
        if (userbean == null) {
          userbean = new UserBean();
          session.setAttribute("LOGINUSER", userbean);
        }
        // Get Control Panel
        String xTopMenu      = (String)session.getAttribute("TOPMENU");
        NcsMainXHtml xHtml = null;
        // The help servlet sets TOPMENU to CONFIG and the publish servlet sets it to PUBLISH. The
        // match ignores case. CONFIG selects NCS_EXCEPTION_3.htm, PUBLISH selects
        // NCS_EXCEPTION_2.htm, and anything else, including no value, selects NCS_EXCEPTION_1.htm.
        if( (xTopMenu != null) && (xTopMenu.compareToIgnoreCase("CONFIG") == 0) ) {
          xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_EXCEPTION_3.htm");
        }
        else if( (xTopMenu != null) && (xTopMenu.compareToIgnoreCase("PUBLISH") == 0) ) {
          xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_EXCEPTION_2.htm");
        }
        else {
          xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_EXCEPTION_1.htm");
        }
        xHtml.set_XHtmlMenu(super.url, userbean);
        sbHTML.append(xHtml.get_XHtmlContents());
      }catch(Exception _ee) {
        // Any failure while building the page is logged, and the client is redirected to the error
        // URL.
        this.log(_ee.getClass().getName() + " " + _ee.getMessage());
        response.sendRedirect(super.url.errorurl);
      }
      out.println(sbHTML.toString());

   }




   /**
    * Clean up resources
    */
   public void destroy()
   {
   }



}
