/*
 * Serves the news center main page. It sets the session's TOPMENU to BROWSE, makes sure a
 * LOGINUSER bean exists, and writes the NCS_MAIN.htm template with its menu set for that user.
 * init runs the same jar check as the browse servlet, and doGet redirects to the unauthorized page
 * when that check did not pass. Exceptions are logged by class and message, then the client is
 * redirected to the error page.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NewsCenterServlet extends BaseServlet
{
	private String NCS_MAIN;
	
    public void init() throws ServletException
    {
    	super.init();
    	// verify the installed library before serving any request
		String jarPath = getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");
		onlineCheck chkObj = new onlineCheck();
		if (chkObj.chk(jarPath))
			{
			super.ServerIdentification = true;
	    	System.out.println("Check passed!");
			}
		else
			{
			super.ServerIdentification = false;
	    	System.out.println("Check NOT passed!");
			}
    }

    // Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
    {
    	if (!super.ServerIdentification) {
	        response.sendRedirect(super.url.unauthorizedurl);
			return;
    	}
        
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        super.setDMSessionVar(request);

        try {
	        HttpSession session = request.getSession(true);
	        // Because this runs on each visit, later browse requests in the same session render
	        // NEWS_BROWSE_1.htm.
	        session.setAttribute("TOPMENU", "BROWSE");
        	UserBean loginUser = (UserBean) session.getAttribute("LOGINUSER");
        	if (loginUser == null)
	        {
	        	loginUser = new UserBean();
	        	session.setAttribute("LOGINUSER",loginUser);
	        }
	        NcsMainXHtml ncsmainObj = null;
	        ncsmainObj = new NcsMainXHtml(url.homedir, url.language, "NCS_MAIN.htm");
	        ncsmainObj.set_XHtmlMenu(super.url, loginUser);
	        out.println(ncsmainObj.get_XHtmlContents());
	        out.flush();
        	}
        catch (Exception e)
        	{
	    	log(e.getClass().getName() + " " + e.getMessage());
	        response.sendRedirect(super.url.errorurl);
	        }
    }
    
    public void destroy()
    {
    }
}
