/*
 * Serves help pages for the application's sections, and on POST echoes back the submitted form
 * fields. doGet checks the result recorded by init and marks the session as being in the CONFIG
 * section. It then maps the ID request parameter to a help template, fills in the menu for the
 * session's user and writes the page. doPost parses the request with FormDataRequest, saving any
 * uploaded files under a fixed Windows-style temp directory, and lists each field as name=value
 * with both sides HTML-escaped.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NcsHelpServlet extends BaseServlet {

   // HTM Files
   private String NCS_HELP;
   private String NCS_HELP_BROWSE;
   private String NCS_HELP_QUERY;
   private String NCS_HELP_STATISTICS;
   private String NCS_HELP_LOGIN;
   private String NCS_HELP_PUBLISH;
   private String NCS_HELP_MODIFY;
   private String NCS_HELP_DEPARTMENTS;
   private String NCS_HELP_USERS;
   private String NCS_HELP_NEWSCLASSES;
   private String NCS_HELP_PRIORITY;
   private String NCS_HELP_PRINCIPAL;

   /**
     *  Initialize global variables
     */
   public void init() throws ServletException
   {
      super.init();
      String jarfilePath = this.getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");

      onlineCheck myCheck = new onlineCheck();
      // The outcome is kept in ServerIdentification and tested at the start of doGet; doPost does
      // not test it.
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
        // Setting CONFIG here makes the exception servlet choose NCS_EXCEPTION_3.htm for this
        // session afterwards.
        session.setAttribute("TOPMENU", "CONFIG");
        // Get UserBean
        UserBean userbean = (UserBean)session.getAttribute("LOGINUSER");
        // Unlike the other two servlets, this one creates no UserBean, so the value passed to
        // set_XHtmlMenu may be null.
        NcsMainXHtml xHtml = null;
        // Get Menu
        String xMenuId = request.getParameter("ID");
        // IDs match ignoring case. EDIT maps to NCS_HELP_MODIFY.htm, PRIORITIES to
        // NCS_HELP_PRIORITY.htm and PRINCIPALS to NCS_HELP_PRINCIPAL.htm. An unknown, missing or
        // empty ID reaches an else branch and gets NCS_HELP.htm.
        if( (xMenuId != null) && (xMenuId != "") ) {
            if(xMenuId.equalsIgnoreCase("BROWSE")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_BROWSE.htm");
            }
            else if(xMenuId.equalsIgnoreCase("QUERY")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_QUERY.htm");
            }
            else if(xMenuId.equalsIgnoreCase("STATISTICS")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_STATISTICS.htm");
            }
            else if(xMenuId.equalsIgnoreCase("LOGIN")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_LOGIN.htm");
            }
            else if(xMenuId.equalsIgnoreCase("PUBLISH")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_PUBLISH.htm");
            }
            else if(xMenuId.equalsIgnoreCase("EDIT")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_MODIFY.htm");
            }
            else if(xMenuId.equalsIgnoreCase("DEPARTMENTS")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_DEPARTMENTS.htm");
            }
            else if(xMenuId.equalsIgnoreCase("USERS")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_USERS.htm");
            }
            else if(xMenuId.equalsIgnoreCase("NEWSCLASSES")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_NEWSCLASSES.htm");
            }
            else if(xMenuId.equalsIgnoreCase("PRIORITIES")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_PRIORITY.htm");
            }
            else if(xMenuId.equalsIgnoreCase("PRINCIPALS")) {
                xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP_PRINCIPAL.htm");
            }
            else {
              xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP.htm");
            }

        }else {
          xHtml = new NcsMainXHtml(super.url.homedir, super.url.language, "NCS_HELP.htm");
        }
        xHtml.set_XHtmlMenu(super.url, userbean);
        // The page goes straight to the response. sbHTML is never filled, so the println after the
        // try adds only a line break.
        out.println(xHtml.get_XHtmlContents());
        out.flush();
      }catch(Exception _ee) {
        // On failure the error is logged and the client is redirected to the error URL.
        this.log(_ee.getClass().getName() + " " + _ee.getMessage());
        response.sendRedirect(super.url.errorurl);
      }

      out.println(sbHTML.toString());

   }


   /**
     *  Process the HTTP Post request
     */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
   {

      res.setContentType(CONTENT_TYPE);
      PrintWriter out = res.getWriter();

      out.println("<html>");
      out.println("<head><title>NewsQueryServlet</title></head>");
      out.println("<body>");

      // A null charset makes FormDataRequest decode part headers with the platform default.
      // Uploaded files are stored under generated names.
      FormDataRequest dReq = new FormDataRequest(req, null, "C:\\temp");

      // Fields come out in Hashtable order, not in the order of the form.
      Enumeration e = dReq.getParameterName();
      while(e.hasMoreElements()) {
         String name = (String) e.nextElement();
         out.println(escapeHtml(name) + "=");
         // String.valueOf turns a null value into the text null before escaping, since escapeHtml
         // reads the text's length.
         out.println(escapeHtml(String.valueOf(dReq.getParameter(name))) + "<BR>\n");
      }

      out.println("</body></html>");

   }


   /**
    * Escape HTML special characters
    */
   private static String escapeHtml(String text)
   {
      // Replaces the five characters that can end HTML text or an attribute value, so a<b&"c"
      // becomes a&lt;b&amp;&quot;c&quot;. All other characters, including non-ASCII ones, are
      // copied unchanged.
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch(c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }


   /**
    * Clean up resources
    */
   public void destroy()
   {
   }



}
