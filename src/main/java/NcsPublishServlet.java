/*
 * Entry point for the publish section. After the jar check made by init, doGet records PUBLISH as
 * the session's section and makes sure a UserBean exists. It then redirects either to the login
 * page or to the news publishing page, and writes no page content of its own.
 */
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NcsPublishServlet extends BaseServlet {

   /**
     *  Initialize global variables
     */
   public void init() throws ServletException 
   {
      super.init();
      String jarfilePath = this.getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");

      onlineCheck myCheck = new onlineCheck();
      // The result stays in ServerIdentification for the servlet's life, and doGet redirects to
      // the unauthorized URL while it is false.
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
      response.getWriter();
      setDMSessionVar(request);

      try {
        // Get HttpSession
        HttpSession session = request.getSession(true);
        // Get Control Panel
        session.setAttribute("TOPMENU", "PUBLISH");
        // Get UserBean
        UserBean userbean = (UserBean)session.getAttribute("LOGINUSER");
        if (userbean == null) {
          userbean = new UserBean();
          session.setAttribute("LOGINUSER", userbean);
        }
        // A user id of -1 is treated as not logged in and sends the client to the login URL. Any
        // other id goes to the publishing URL.
        if( userbean.get_user_id() == -1) {
          response.sendRedirect(super.url.login);
        }
        else {
          response.sendRedirect(super.url.newspublish);
        }

      }catch(Exception _ee) {
        this.log(_ee.getClass().getName() + " " + _ee.getMessage());
        response.sendRedirect(super.url.errorurl);
      }

   }


   /**
    * Clean up resources
    */
   public void destroy()
   {
   }



}
