/*
 * Answers GET requests for a news item chosen by the ID parameter, either rendering the item into
 * a form page from a template or, when an OBJECTS parameter names an attached file, streaming that
 * file from the item's object folder. init runs a check on the deployed jar and stores the result
 * in ServerIdentification, which doGet reads before anything else, redirecting to the unauthorized
 * page when it is false. Exceptions while loading the item are logged and redirected to the error
 * page.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewsFormServlet extends BaseServlet {

  private String NEWS_FORM;
  
  public void init() throws ServletException {
    super.init();
      
    // the servlet only serves pages when the installed jar passes the server check
	  String sCheckFile=getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");
    onlineCheck oc = new onlineCheck();
    if (oc.chk(sCheckFile) ) {
	    ServerIdentification=true;
    	System.out.println("Check passed!");
    } else {
	    ServerIdentification=false;
    	System.out.println("Check NOT passed!");
    }    
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	
	  if (!ServerIdentification) {
	    	response.sendRedirect(url.unauthorizedurl);
	    	return;
	  }  
	    
    setDMSessionVar(request);

    StringBuffer buffer = new StringBuffer();
    
  	NewsBean news = new NewsBean();


  	try {

  		// Stays -1 when ID is absent, non-numeric or outside int range, because parseInt then
  		// throws and the catch resets it, which leads to the not-found branch.
  		long newsid = -1;
        String idParam     = request.getParameter("ID");
  		String objUid = request.getParameter("OBJECTS");
        if (idParam != null) {
			try {newsid = Integer.parseInt(idParam);}
			catch (Exception e) {newsid = -1;}
		}
		
  		// A positive id without OBJECTS selects the form page; for example ID=5 alone renders the
  		// form, while ID=5&OBJECTS=a.pdf streams the file instead.
  		if ( newsid >= 1 && objUid == null ) {
 			NewsAccessBean newsAccObj = new NewsAccessBean();
		  	news = newsAccObj.get_news(request, newsid);
		  	news.set_contents(newsAccObj.getNewsContents(news,url.basedir,true));  	
		
		    UserBean user = new UserBean();			    
	        NcsMainXHtml xhtm = new NcsMainXHtml(url.homedir, url.language, "NEWS_FORM.htm");
	        xhtm.set_XHtmlMenu(url, user);
		    xhtm.set_XHtmlNewsForm(request, news, url);
	        buffer.append(xhtm.get_XHtmlContents());
        
  		} else if ( newsid >= 1 ) {
  			// OBJECTS given: stream the requested attached file of the news item
 			NewsAccessBean newsAccObj = new NewsAccessBean();
		  	news = newsAccObj.get_news( request, newsid);
		  	String objDir = url.basedir+news.get_objpath();
		  	// Stops OBJECTS names that resolve outside the item's object folder, such as
		  	// ../other.txt, before any file is opened.
		  	if (!isInsideFolder(objDir, objUid)) {
		  		response.sendRedirect(url.errorurl);
		  		return;
		  	}
		  	newsAccObj.showHostFile(objDir , objUid, response);
		  	return;
        } else {
	  		buffer.append("<td width=\"640\" valign=\"top\" align=\"left\" colspan=\"4\">\n");
	    	buffer.append("<br>\n");
	    	buffer.append("<h3>Can not find news !</h3>\n");
	    	buffer.append("</td>\n");  	
  		}
  	} catch (Exception e) {
		log(e.getClass().getName() + " " +e.getMessage());
		response.sendRedirect(url.errorurl);
	}	
    
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    out.println(buffer.toString());
  }

  public void destroy() {
  }

  /**
   * Canonicalizes both paths, resolving . and .. segments, then climbs from the target's parent
   * upward and returns true only when some ancestor equals the base. With base /news/7 and name
   * a/b.pdf the walk meets /news/7 and succeeds; ../x resolves to /news/x, whose ancestors /news
   * and / never match. A name resolving to the base itself gives false, since the walk starts at
   * the parent.
   */
  private static boolean isInsideFolder(String baseDir, String name) throws IOException {
    File base = new File(baseDir).getCanonicalFile();
    File target = new File(base, name).getCanonicalFile();
    for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
      if (f.equals(base)) {
        return true;
      }
    }
    return false;
  }
}
