/*
 * Renders the news browse page: doGet fills a page template either with a short list for every
 * news class or with one paged list for the class named by the CLASS parameter, and
 * createNewsClassList builds each class section from the template pieces. The TOPMENU session
 * value picks the template, and NewsCenterServlet sets it to BROWSE. Requests are redirected away
 * when the check run in init did not pass. A LOGINUSER bean is put in the session if none is
 * there, because each item's edit link depends on comparing its creator with that user's id.
 * Titles, descriptions, department names and the class name go through escapeHtml before they
 * enter the markup.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NewsBrowseServlet extends BaseServlet
{
	private String NEWS_BROWSE_1;
	private String NEWS_BROWSE_2;

    public void init() throws ServletException
    {
    	super.init();
    	// verify the installed library before serving any request
		String jarPath = getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");
		// The jar's real path is handed to onlineCheck.chk, and its boolean result becomes the
		// inherited ServerIdentification flag that doGet tests before doing any work.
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
    	// When the init check did not pass, the client is sent to the unauthorized page and no
    	// content is built.
    	if (!super.ServerIdentification) {
	        response.sendRedirect(super.url.unauthorizedurl);
			return;
    	}
        
        // The content type is set before getWriter is called, because the servlet API takes the
        // writer's character encoding from it at that moment.
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        super.setDMSessionVar(request);

        // All markup for the page is gathered here and written with a single println after the try
        // and catch.
        StringBuffer contentbuf = new StringBuffer();
        try {
	        HttpSession session = request.getSession(true);
        	UserBean loginUser = (UserBean) session.getAttribute("LOGINUSER");
        	// A fresh UserBean is stored when the session has none, so createNewsClassList, which
        	// reads LOGINUSER again, can call get_user_id on it.
        	if (loginUser == null)
	        {
	        	loginUser = new UserBean();
	        	session.setAttribute("LOGINUSER",loginUser);
	        }
	        String topmenu = (String)session.getAttribute("TOPMENU");
	        String htmlFileName = null;
	        NcsMainXHtml ncsmainObj = null;
	        // A TOPMENU of BROWSE, in any letter case, selects NEWS_BROWSE_1.htm; a missing or
	        // different value selects NEWS_BROWSE_2.htm.
	        if ((topmenu != null)&&(topmenu.compareToIgnoreCase("BROWSE")==0))
	        	{
	        	ncsmainObj = new NcsMainXHtml(url.homedir, url.language, "NEWS_BROWSE_1.htm");
	        	}
	        else
	        	{
	        	ncsmainObj = new NcsMainXHtml(url.homedir, url.language, "NEWS_BROWSE_2.htm");
	        	}
	        ncsmainObj.set_XHtmlMenu(super.url, loginUser);
	        
	        // set body context        
	        String bodyContext = null;
	        
	        // MMS_BODYBEGIN
	        contentbuf.append(ncsmainObj.get_XHtmlBeforeBody("$MMS_BODYBEGIN"));
		    // bodyContext holds the template text between the $MMS_BODYBEGIN and $MMS_BODYEND
		    // markers, and every class, list and more-link piece below is cut out of it.
		    bodyContext = ncsmainObj.get_XHtmlBody("$MMS_BODYBEGIN", "$MMS_BODYEND");

		    // NEWS_CLASS
			contentbuf.append(get_XHtmlBeforeBody(bodyContext, "$NEWS_CLASSBEGIN"));
			String newsclass  = request.getParameter("CLASS");
			String pagenumber = null;
	    	String decoded    = null;
	    	if (newsclass!=null)
		    	{
		    	// The parameter's ISO-8859-1 bytes are taken back and decoded as UTF-8, which
		    	// turns a value the container read as Latin-1 into the UTF-8 text the browser
		    	// sent, so multi-byte class names survive.
		    	decoded = new String(newsclass.getBytes("ISO-8859-1"),"UTF-8");
		    	newsclass = decoded;
		    	}
			pagenumber = request.getParameter("PAGE");
			// news classes
			if ((newsclass == null)||(newsclass.length() == 0))
			{
				NewsClassAccessBean ncAXbean = new NewsClassAccessBean();
    	        ArrayList classlist = ncAXbean.get_classlist(request);
				for (int i=0; i<classlist.size(); i++)
				{
					NewsClassBean NCbean = (NewsClassBean)classlist.get(i);
					contentbuf.append(createNewsClassList(request, bodyContext, NCbean.get_newsclass(), NCbean.get_description(), -1, 5));
				}
			}
			else
			{
				// A missing PAGE, or one that does not parse as an int, leaves pagenum at 0, which
				// is the first page.
				int pagenum = 0;
				if ((pagenumber != null)&&(pagenumber != "")) 
				{
					try { pagenum = Integer.parseInt(pagenumber);}
					catch (Exception e){ pagenum = 0; }
				} 
		        NewsClassAccessBean ncAXbean = new NewsClassAccessBean();
			    // When no class has this name, the returned bean is new and unfilled, so its
			    // description is whatever a fresh NewsClassBean holds.
			    NewsClassBean NCbean = ncAXbean.get_newsclass(request,newsclass);
				// A single class is shown in pages of 20 items, starting at the page parsed from
				// PAGE.
				contentbuf.append(createNewsClassList(request, bodyContext, newsclass, NCbean.get_description(), pagenum, 20));
			}
			// The template text after $NEWS_MOREEND is appended only once, after all class
			// sections.
			contentbuf.append(get_XHtmlAfterBody(bodyContext, "$NEWS_MOREEND"));

			// Footer
	        contentbuf.append(ncsmainObj.get_XHtmlAfterBody("$MMS_BODYEND"));
        	}
        catch (Exception e)
        	{
	    	log(e.getClass().getName() + " " + e.getMessage());
	        response.sendRedirect(super.url.errorurl);
	        }
	        
	    out.println(contentbuf.toString());
    }

	/**
	 * Builds one class section: the header is filled with the class description and name, then one
	 * row is added per news item, then the more-link block. A pagenum of -1 gives a summary of up
	 * to size items. This happens even when -1 comes from PAGE, in which case size is 20. A
	 * pagenum of 0 or more gives that page of size items with previous and next links. Any
	 * exception is wrapped in a ServletException, which the catch in doGet logs before
	 * redirecting.
	 */
	private String createNewsClassList(HttpServletRequest request, String bodyContext, 
											String newsclass, String description,
											int pagenum, int size)
	throws IOException, ServletException
	{
        StringBuffer contentbuf = new StringBuffer();
        try {
	        HttpSession session = request.getSession(true);
        	UserBean loginUser = (UserBean) session.getAttribute("LOGINUSER");

	        String classContext = null;
	        classContext = get_XHtmlBody(bodyContext, "$NEWS_CLASSBEGIN", "$NEWS_CLASSEND");
	        // $NEWS_CLASS is a prefix of $NEWS_CLASSDESCRIPTION, so the longer name is filled
	        // first; a plain text replacement of $NEWS_CLASS done first would break it.
	        classContext = fill_XHtmlVariavles(classContext, "$NEWS_CLASSDESCRIPTION", escapeHtml(description));
	        classContext = fill_XHtmlVariavles(classContext, "$NEWS_CLASS",            escapeHtml(newsclass));
	        contentbuf.append(classContext);
	        
	       	if (pagenum == -1)
	        {
	        	NewsAccessBean newsAXbean = new NewsAccessBean();
        	    // In summary mode, size is passed as the number of rows to fetch, so at most size
        	    // items are listed.
        	    ArrayList newslist = newsAXbean.get_newslist_bynewsclass(request, newsclass, size);
				int max = newslist.size();
				for (int i=0; i<max; i++)
				{
					NewsBean NWSbean = (NewsBean)newslist.get(i);
					String newsidContext = null;
			   		newsidContext = get_XHtmlBody(bodyContext, "$NEWS_LISTBEGIN", "$NEWS_LISTEND");
			   		StringBuffer newsidbuf = new StringBuffer();
			   		newsidbuf.append(NWSbean.get_news_id());
			   		newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_NEWSID",      newsidbuf.toString());
	    			newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_NEWSTITLE",   escapeHtml(NWSbean.get_newstitle()));
	       			// A new SimpleDateFormat is made for each row and kept local. SimpleDateFormat
	       			// is not thread-safe, so moving it to a shared field would expose it to
	       			// concurrent requests.
	       			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
					newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_RELEASEDATE", formatter.format(NWSbean.get_releasedate()));
		    		newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_DEPARTMENT",  escapeHtml(NWSbean.get_department_name()));
		    		String EditLink = "";
		    		// The EDIT link appears only when the item's creator id equals the logged-in
		    		// user's id. In every other case $NEWS_EDIT is replaced by an empty string.
		    		if (NWSbean.get_created_by() == loginUser.get_user_id())
		    		{
		    			EditLink = "<a href=\"" + url.newspublish + "?NEWSID=" + NWSbean.get_news_id() + "\">EDIT" + "</a>\n";
		    		}
		    		newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_EDIT", EditLink);
		    		contentbuf.append(newsidContext);
	        	}
				// If the fetch filled every slot there may be more items, so a link to page 0 is
				// shown. For example, with size 5, five rows show the link and four rows do not.
				if (max >= size) 
				{
					String morebuf = null;
					morebuf = get_XHtmlBody(bodyContext, "$NEWS_MOREBEGIN", "$NEWS_MOREEND");
					String prevbuf = null;
					// The more block is split around its link pieces: the text before
					// $NEWS_PREVPAGEBEGIN and the text after $NEWS_NEXTPAGEEND frame whichever
					// link pieces are appended. Here only the next-page piece is placed between
					// them.
					prevbuf = get_XHtmlBeforeBody(morebuf, "$NEWS_PREVPAGEBEGIN");
					String prevpagebuf = null;
					prevpagebuf = get_XHtmlBody(morebuf, "$NEWS_PREVPAGEBEGIN", "$NEWS_PREVPAGEEND");
					String nextpagebuf = null;
					nextpagebuf = get_XHtmlBody(morebuf, "$NEWS_NEXTPAGEBEGIN", "$NEWS_NEXTPAGEEND");
					String afterbuf = null;
					afterbuf = get_XHtmlAfterBody(morebuf, "$NEWS_NEXTPAGEEND");
					morebuf = nextpagebuf;
					morebuf = fill_XHtmlVariavles(morebuf, "$NEWS_CLASS", escapeHtml(newsclass));
					morebuf = fill_XHtmlVariavles(morebuf, "$NEWS_PAGENUMBER", "0");
					contentbuf.append(prevbuf);
					contentbuf.append(morebuf);
					contentbuf.append(afterbuf);
				}
	        } 
        	else
	        {
        	    NewsAccessBean newsAXbean = new NewsAccessBean();
        	    // limit is one past the last index on the requested page. For example, size 20 and
        	    // pagenum 2 give a limit of 60 and a fetch of 61 rows, and the loop shows indexes
        	    // 40 to 59. If fewer rows come back, the loop stops at max, and a page past the
        	    // end shows no rows.
        	    int limit = size * (pagenum+1);
        	    // one row past the page tells whether a next page exists
        	    ArrayList newslist = newsAXbean.get_newslist_bynewsclass(request, newsclass, limit+1);
				int max = newslist.size();
				for (int i=pagenum*size; i<max && i<limit; i++)
				{
					NewsBean NWSbean = (NewsBean)newslist.get(i);
					String newsidContext = null;
			   		newsidContext = get_XHtmlBody(bodyContext, "$NEWS_LISTBEGIN", "$NEWS_LISTEND");
			   		StringBuffer newsidbuf = new StringBuffer();
			   		newsidbuf.append(NWSbean.get_news_id());
			   		newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_NEWSID",      newsidbuf.toString());
	    			newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_NEWSTITLE",   escapeHtml(NWSbean.get_newstitle()));
	       			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
					newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_RELEASEDATE", formatter.format(NWSbean.get_releasedate()));
		    		newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_DEPARTMENT",  escapeHtml(NWSbean.get_department_name()));
		    		String EditLink = "";
		    		if (NWSbean.get_created_by() == loginUser.get_user_id())
		    		{
		    			EditLink = "<a href=\"" + url.newspublish + "?NEWSID=" + NWSbean.get_news_id() + "\">EDIT" + "</a>\n";
		    		}
		    		newsidContext = fill_XHtmlVariavles(newsidContext, "$NEWS_EDIT", EditLink);
		    		contentbuf.append(newsidContext);
	        	}
				if ((pagenum <= 0)&&(max > limit)) //次ページへのリンクのみ唯一
				{
					// For example, page 0 with size 20 and 21 rows fetched gives a single link to
					// page 1.
					int nextpage = pagenum+1;
					StringBuffer nextpagebuf = new StringBuffer();
					nextpagebuf.append(nextpage);
					
					String morebuf = null;
					morebuf = get_XHtmlBody(bodyContext, "$NEWS_MOREBEGIN", "$NEWS_MOREEND");
					String prevbuf = null;
					prevbuf = get_XHtmlBeforeBody(morebuf, "$NEWS_PREVPAGEBEGIN");
					String prevpagebuf = null;
					prevpagebuf = get_XHtmlBody(morebuf, "$NEWS_PREVPAGEBEGIN", "$NEWS_PREVPAGEEND");
					String nextpageConbuf = null;
					nextpageConbuf = get_XHtmlBody(morebuf, "$NEWS_NEXTPAGEBEGIN", "$NEWS_NEXTPAGEEND");
					String afterbuf = null;
					afterbuf = get_XHtmlAfterBody(morebuf, "$NEWS_NEXTPAGEEND");
					
					morebuf = nextpageConbuf;
					morebuf = fill_XHtmlVariavles(morebuf, "$NEWS_CLASS", escapeHtml(newsclass));
					morebuf = fill_XHtmlVariavles(morebuf, "$NEWS_PAGENUMBER", nextpagebuf.toString());
					contentbuf.append(prevbuf);
					contentbuf.append(morebuf);
					contentbuf.append(afterbuf);
				}
	        	else if ((pagenum > 0)&&(max > limit)) //前ページ/次ページへのリンク
				{
					// For example, page 2 with size 20 and 61 rows fetched gives links to pages 1
					// and 3.
					int prevpage = pagenum-1;
					int nextpage = pagenum+1;
					StringBuffer prevpagebuf = new StringBuffer();
					prevpagebuf.append(prevpage);
					StringBuffer nextpagebuf = new StringBuffer();
					nextpagebuf.append(nextpage);
					
					String morebuf = null;
					morebuf = get_XHtmlBody(bodyContext, "$NEWS_MOREBEGIN", "$NEWS_MOREEND");
					String prevbuf = null;
					prevbuf = get_XHtmlBeforeBody(morebuf, "$NEWS_PREVPAGEBEGIN");
					String prevpageConbuf = null;
					prevpageConbuf = get_XHtmlBody(morebuf, "$NEWS_PREVPAGEBEGIN", "$NEWS_PREVPAGEEND");
					String nextpageConbuf = null;
					nextpageConbuf = get_XHtmlBody(morebuf, "$NEWS_NEXTPAGEBEGIN", "$NEWS_NEXTPAGEEND");
					String afterbuf = null;
					afterbuf = get_XHtmlAfterBody(morebuf, "$NEWS_NEXTPAGEEND");
					
					String prevmorebuf = prevpageConbuf;
					prevmorebuf = fill_XHtmlVariavles(prevmorebuf, "$NEWS_CLASS", escapeHtml(newsclass));
					prevmorebuf = fill_XHtmlVariavles(prevmorebuf, "$NEWS_PAGENUMBER", prevpagebuf.toString());
					String nextmorebuf = nextpageConbuf;
					nextmorebuf = fill_XHtmlVariavles(nextmorebuf, "$NEWS_CLASS", escapeHtml(newsclass));
					nextmorebuf = fill_XHtmlVariavles(nextmorebuf, "$NEWS_PAGENUMBER", nextpagebuf.toString());

					contentbuf.append(prevbuf);
					contentbuf.append(prevmorebuf);
					contentbuf.append(nextmorebuf);
					contentbuf.append(afterbuf);
				}
				else if ((pagenum > 0)) //前ページへのリンクのみ唯一
				{
					// This is reached on a page above 0 when no row exists past limit. For
					// example, page 3 with only 70 rows gives a single link to page 2. Page 0
					// without an extra row gets no more block at all.
					int prevpage = pagenum-1;
					StringBuffer prevpagebuf = new StringBuffer();
					prevpagebuf.append(prevpage);
					
					String morebuf = null;
					morebuf = get_XHtmlBody(bodyContext, "$NEWS_MOREBEGIN", "$NEWS_MOREEND");
					String prevbuf = null;
					prevbuf = get_XHtmlBeforeBody(morebuf, "$NEWS_PREVPAGEBEGIN");
					String prevpageConbuf = null;
					prevpageConbuf = get_XHtmlBody(morebuf, "$NEWS_PREVPAGEBEGIN", "$NEWS_PREVPAGEEND");
					String nextpageConbuf = null;
					nextpageConbuf = get_XHtmlBody(morebuf, "$NEWS_NEXTPAGEBEGIN", "$NEWS_NEXTPAGEEND");
					String afterbuf = null;
					afterbuf = get_XHtmlAfterBody(morebuf, "$NEWS_NEXTPAGEEND");
					
					String prevmorebuf = prevpageConbuf;
					prevmorebuf = fill_XHtmlVariavles(prevmorebuf, "$NEWS_CLASS", escapeHtml(newsclass));
					prevmorebuf = fill_XHtmlVariavles(prevmorebuf, "$NEWS_PAGENUMBER", prevpagebuf.toString());

					contentbuf.append(prevbuf);
					contentbuf.append(prevmorebuf);
					contentbuf.append(afterbuf);
				}
			}
		}
        catch (Exception e)
        	{
	        throw new ServletException(e);
	        }
	    return contentbuf.toString();
	}
    
    /**
     * Replaces the five characters &, <, >, " and ' with entities and keeps every other character
     * as it is; for example Q&A "x" becomes Q&amp;A &quot;x&quot;. Null input returns null, and
     * the buffer starts at the input length and grows as entities lengthen the text.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
            return null;
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':  buf.append("&amp;");  break;
                case '<':  buf.append("&lt;");   break;
                case '>':  buf.append("&gt;");   break;
                case '"':  buf.append("&quot;"); break;
                case '\'': buf.append("&#39;");  break;
                default:   buf.append(c);
            }
        }
        return buf.toString();
    }

    public void destroy()
    {
    }
}
