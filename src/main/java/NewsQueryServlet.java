/*
 * Serves the news search form and its paged result list. At init an identification check sets the
 * ServerIdentification flag, and doGet redirects every request to the unauthorized page when it is
 * false. doGet without a PAGE parameter renders the empty form; with PAGE it hands over to doPost,
 * which builds a NewsQueryBean from the form fields or, on a paging request, takes the one saved
 * under the session key NEWSQUERYBEAN. doPost stores the bean back in the session so the next PAGE
 * request reruns the same query, and createQueryResultList fills the template's list and paging
 * blocks from the rows NewsAccessBean returns.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NewsQueryServlet extends BaseServlet
{
	private String NEWS_QUERY_1;
	private String NEWS_QUERY_2;
	private String NEWS_ADVANCED_1;
	private String NEWS_ADVANCED_2;

	public void init() throws ServletException
	{        
		super.init();

		// servlet identification
		String realFilePath = getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");
		// The check is given the real path of newscenter.jar under WEB-INF/lib; its boolean result
		// stays in ServerIdentification and decides in doGet whether any page is served.
		onlineCheck oc = new onlineCheck();
		if(oc.chk(realFilePath)){
			ServerIdentification = true;
			System.out.println("Check passed!");
		}
		else{
			ServerIdentification = false;
			System.out.println("Check NOT passed!");
		}
	}    
  
  
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// no access on wrong server.
		if(!ServerIdentification){
			response.sendRedirect(url.unauthorizedurl); 
			return;
		}
	    
		// Without PAGE this is a first visit, so only the form is rendered and no result list. Any
		// PAGE value, even an empty one, goes to doPost, where an empty value counts as a new
		// search.
		if(request.getParameter("PAGE") == null)
		{
			response.setContentType(CONTENT_TYPE);

			PrintWriter      pw      = response.getWriter();

			setDMSessionVar(request);

			StringBuffer     sb      = new StringBuffer();
			NcsMainXHtml     html    = null;
			NewsQueryBean    bean    = null;
			String           type    = request.getParameter("ID");

			try
			{
				// Creates the session if needed and makes sure LOGINUSER holds a UserBean, storing
				// an empty one for visitors without one, so the menu code never gets null.
				HttpSession      hs   = request.getSession(true);
				UserBean         ub   = null;

				ub  = (UserBean)hs.getAttribute("LOGINUSER");

				if(ub == null)
				{
					ub  =  new UserBean();
					hs.setAttribute("LOGINUSER",ub);
				}

				String           topmenu = (String)hs.getAttribute("TOPMENU");

				// ID=ADVANCED picks the advanced form, and a TOPMENU session value of BROWSE in
				// any case picks the _1 variant over _2; a missing TOPMENU counts as not BROWSE.
				// doPost repeats this choice and the two must stay in step.
				if(type != null && type.equalsIgnoreCase("ADVANCED"))
				{
					if(topmenu!= null && topmenu.compareToIgnoreCase("BROWSE")==0)
					{
						html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_ADVANCED_1.htm");
					}
					else
					{ 
						html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_ADVANCED_2.htm");
					}
				}
				else
				{
					if(topmenu!=null && topmenu.compareToIgnoreCase("BROWSE")==0)
					{
						html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_QUERY_1.htm");
					}
					else
					{
						html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_QUERY_2.htm");
					}
				}

				// A fresh, empty bean fills the form with no earlier search criteria.
				bean = new NewsQueryBean();

				html.set_XHtmlMenu(url,ub);
				html.set_XHtmlNewsQuery(request,bean,url);
				// Only the parts before $MMS_BODYBEGIN and after $MMS_BODYEND are sent, so the
				// template body, where doPost places the results, is left out here.
				sb.append(html.get_XHtmlBeforeBody("$MMS_BODYBEGIN"));
				sb.append(html.get_XHtmlAfterBody("$MMS_BODYEND"));
               
			} catch(Exception exp) {
				// Any failure logs the exception class and message and redirects to the error
				// page.
				log(exp.getClass().getName() + " " + exp.getMessage());
				response.sendRedirect(url.errorurl);        
			}

			pw.println(sb.toString());
     
		} else {
			doPost(request,response);
		}
	}

	/**
	 * Runs a new search or a paging request and renders one page of results; page stays 0, the
	 * first page, unless PAGE holds a number.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		response.setContentType(CONTENT_TYPE);

		PrintWriter      pw      = response.getWriter();

		setDMSessionVar(request);

		StringBuffer     sb      = new StringBuffer();
		NcsMainXHtml     html    = null;
		NewsQueryBean    bean    = null;
		int              page    = 0;
		String           type    = request.getParameter("ID");

		try {
			HttpSession      hs   = request.getSession(true);
			UserBean         ub   = null;

			ub      = (UserBean)hs.getAttribute("LOGINUSER");

			if(ub == null)
			{
				ub  =  new UserBean();
				hs.setAttribute("LOGINUSER",ub);
			}

			String           topmenu = (String)hs.getAttribute("TOPMENU");

			if(type != null && type.equalsIgnoreCase("ADVANCED"))
			{
				if(topmenu!= null && topmenu.compareToIgnoreCase("BROWSE")==0)
				{
					html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_ADVANCED_1.htm");
				}
				else
				{   
					html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_ADVANCED_2.htm");
				}
			}
			else
			{
				if(topmenu!= null && topmenu.compareToIgnoreCase("BROWSE")==0)
				{
					html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_QUERY_1.htm");
				}
				else
				{
					html  =  new NcsMainXHtml(url.homedir,url.language,"NEWS_QUERY_2.htm");
				}
			}

			bean = new NewsQueryBean();

			String           action  = request.getParameter("PAGE");
	
			// paging request: reuse the query stored in the session
			if(action!=null && !action.equals(""))
			{
				try
				{ 
					// A PAGE value that is not a number, such as "abc", falls back to page 0.
					page    = Integer.parseInt(action);
				} 
				catch(Exception exp)
				{
					page    = 0;
				}
				// With no saved query in the session, the empty bean made above is used, so the
				// list shows what NewsAccessBean returns for a bean with no criteria.
				Object obean = hs.getAttribute("NEWSQUERYBEAN");
				if(obean != null) {
					bean = (NewsQueryBean)obean;
				}
			}
			else
			{
				// New search: each field is copied to the bean, and a field the form omitted stays
				// null.
				String newstitle    = request.getParameter("NEWSTITLE");
				String newsclass    = request.getParameter("NEWSCLASS");
				String priority     = request.getParameter("PRIORITY");
				String principal    = request.getParameter("PRINCIPAL");
		
				// parameters arrive as UTF-8 bytes decoded as ISO-8859-1
				if(newstitle  != null) newstitle = new String(newstitle.getBytes("ISO-8859-1"), "UTF-8");
				// The round trip works because ISO-8859-1 maps each byte to one char: a UTF-8 'é'
				// read as two Latin-1 chars turns back into its two bytes and decodes to one 'é'.
				if(newsclass  != null) newsclass = new String(newsclass.getBytes("ISO-8859-1"), "UTF-8");
				if(priority   != null) priority  = new String(priority.getBytes("ISO-8859-1"), "UTF-8");
				if(principal  != null) principal = new String(principal.getBytes("ISO-8859-1"), "UTF-8");
		
				bean.set_newstitle(newstitle);
				bean.set_newsclass(newsclass);
				bean.set_priority(priority);
				bean.set_principal(principal);
		
				String           datefrom = request.getParameter("DATEFROM");
		
				// A value that does not parse as yyyy/MM/dd is ignored and leaves the lower bound
				// unset; the search still runs.
				if(datefrom != null)
				{
					// A new formatter per use, since SimpleDateFormat is not thread-safe and one
					// servlet instance serves concurrent requests.
					DateFormat   formatter
					= new SimpleDateFormat("yyyy/MM/dd");
					try
					{
						java.util.Date   temp  =  formatter.parse(datefrom);
						bean.set_releasedatefrom(temp);
					}
					catch(Exception e) { }
				}
		
				String           dateto   = request.getParameter("DATETO");
				
				// Same rule for the upper bound: a bad value leaves it unset.
				if(dateto != null)
				{
					DateFormat   formatter
					= new SimpleDateFormat("yyyy/MM/dd");
					try
					{
						java.util.Date   temp  =  formatter.parse(dateto);
						bean.set_releasedateto(temp);
					}
					catch(Exception e) { }
				}
		
				String keywords = request.getParameter("KEYWORDS");
				String contents = request.getParameter("CONTENT");
				String hyperlink = request.getParameter("HYPERLINK");
				
				if(keywords != null) keywords = new String(keywords.getBytes("ISO-8859-1"), "UTF-8");
				if(contents != null) contents = new String(contents.getBytes("ISO-8859-1"), "UTF-8");
				if(hyperlink != null) hyperlink = new String(hyperlink.getBytes("ISO-8859-1"), "UTF-8");
				bean.set_keywords(keywords);
				bean.set_contents(contents);
				bean.set_hyperlink(hyperlink);
			}
		
			// Saved even when it came from the session, so a PAGE request always finds the last
			// query this visitor ran.
			hs.setAttribute("NEWSQUERYBEAN",bean);
			html.set_XHtmlMenu(url,ub);
			html.set_XHtmlNewsQuery(request,bean,url);
			
			sb.append(html.get_XHtmlBeforeBody("$MMS_BODYBEGIN"));
			// Ten rows per page; the template text between $MMS_BODYBEGIN and $MMS_BODYEND is the
			// pattern the list is built from.
			sb.append(createQueryResultList(request,html.get_XHtmlBody("$MMS_BODYBEGIN","$MMS_BODYEND"),bean,page,10));
			sb.append(html.get_XHtmlAfterBody("$MMS_BODYEND"));

		} catch(Exception exp)  {
			log(exp.getClass().getName() + " " + exp.getMessage());
			response.sendRedirect(url.errorurl); 
		}

		pw.println(sb.toString());        
	}

	/**
	 * Fills the $NEWS_LISTBEGIN…$NEWS_LISTEND block once per result row, then emits the previous
	 * and next page links. Any exception goes to the caller, which shows the error page.
	 */
	private String createQueryResultList(HttpServletRequest req,
             String xhtml,NewsQueryBean bean,int page,int listnumber)
             throws IOException, ServletException
	{
		StringBuffer     sb       = new StringBuffer();
		UserBean         user     = null;
		int              endpos   = 0;
		int              startpos = 0;
	
		try    {
			HttpSession      sep   = req.getSession(true);

			// When called from doPost, LOGINUSER was set earlier in the same request, so user is
			// not null there.
			user  = (UserBean)sep.getAttribute("LOGINUSER");

			// Text before $NEWS_LISTBEGIN is copied once, and the block up to $NEWS_LISTEND is
			// repeated for each row.
			String str = get_XHtmlBeforeBody(xhtml,"$NEWS_LISTBEGIN");
			sb.append(str);

			NewsAccessBean nabean  = new NewsAccessBean();
			// Page 2 with 10 rows per page gives startpos 20 and endpos 30. The query is asked for
			// up to endpos+1 rows, the loop shows rows startpos to endpos-1, and a row past endpos
			// tells that a next page exists.
			endpos                 = listnumber*(page+1);
			startpos               = listnumber*page;
			// The loop indexes the list from startpos, so the list holds rows from the first one
			// up to the limit, not just this page.
			ArrayList nalist = nabean.get_QueryResultList(req,bean,endpos+1,ncsdm.getDBType());
			int size               = nalist.size();

			// Stops early when fewer rows came back than endpos, so the last page may be short.
			for(int i = startpos; i < size && i < endpos; i++)
			{
				NewsBean   nbean   = (NewsBean)nalist.get(i);
				// Each row starts from a fresh copy of the row block, so values filled for one row
				// never carry over to the next.
				String     eachstring
                             = get_XHtmlBody(xhtml,"$NEWS_LISTBEGIN","$NEWS_LISTEND");
				StringBuffer sbb  = new StringBuffer();

				sbb.append(nbean.get_news_id()); 

				eachstring   = fill_XHtmlVariavles(eachstring,"$NEWS_NEWSID",sbb.toString());

				// Title and department come from stored data and are escaped before going into
				// HTML; the id and date are produced by the code.
				eachstring   = fill_XHtmlVariavles(eachstring,"$NEWS_QUERY_NEWSTITLE",
				escapeHtml(nbean.get_newstitle()));

				SimpleDateFormat   formatter
				= new SimpleDateFormat("yyyy/MM/dd");
				eachstring   = fill_XHtmlVariavles(eachstring,"$NEWS_RELEASEDATE",
				formatter.format(nbean.get_releasedate()));

				eachstring   = fill_XHtmlVariavles(eachstring,"$NEWS_DEPARTMENT",
				escapeHtml(nbean.get_department_name()));

				StringBuffer sbbbb = new StringBuffer();

				// only the creator gets the edit link
				if(nbean.get_created_by() == user.get_user_id())
				sbbbb.append("<a href=\"" + url.newspublish 
				+ "?NEWSID=" + nbean.get_news_id() + "\">EDIT</a>\n");


				eachstring   = fill_XHtmlVariavles(eachstring,"$NEWS_EDIT",sbbbb.toString());

				sb.append(eachstring); 
			}
			// previous/next page links
			if(page <= 0  && size > endpos)
			{ 
				// Page 0 with more rows than endpos gets only the next link: the text before the
				// previous-page block and the next block are kept, and the previous-page block is
				// skipped.
				int nextpage = page+1;
				StringBuffer nextpages = new StringBuffer();
				nextpages.append(nextpage);
				String str1 = get_XHtmlBody(xhtml,"$NEWS_MOREBEGIN","$NEWS_MOREEND");
				String str2 = get_XHtmlBeforeBody(str1,"$NEWS_PREVPAGEBEGIN");
				String str3 = get_XHtmlBody(str1,"$NEWS_PREVPAGEBEGIN","$NEWS_PREVPAGEEND");
				String str4 = get_XHtmlBody(str1,"$NEWS_NEXTPAGEBEGIN","$NEWS_NEXTPAGEEND");
				String str5 = get_XHtmlAfterBody(str1,"$NEWS_NEXTPAGEEND");
				str4 = fill_XHtmlVariavles(str4,"$NEWS_PAGENUMBER",nextpages.toString());
				sb.append(str2);
				sb.append(str4);
				sb.append(str5);
			}
			else if(page > 0  && size > endpos)
			{
				// Middle page: previous points to page-1 and next to page+1, so page 2 links to 1
				// and 3.
				int nowpage = page - 1;
				int nextpage = page + 1;
				StringBuffer nowpages = new StringBuffer();
				nowpages.append(nowpage);
				StringBuffer nextpages = new StringBuffer();
				nextpages.append(nextpage);
				String str1 = get_XHtmlBody(xhtml,"$NEWS_MOREBEGIN","$NEWS_MOREEND");
				String str2 = get_XHtmlBeforeBody(str1,"$NEWS_PREVPAGEBEGIN");
				String str3 = get_XHtmlBody(str1,"$NEWS_PREVPAGEBEGIN","$NEWS_PREVPAGEEND");
				String str4 = get_XHtmlBody(str1,"$NEWS_NEXTPAGEBEGIN","$NEWS_NEXTPAGEEND");
				String str5 = get_XHtmlAfterBody(str1,"$NEWS_NEXTPAGEEND");
				str3 = fill_XHtmlVariavles(str3,"$NEWS_PREVPAGE",nowpages.toString());
				str4 = fill_XHtmlVariavles(str4,"$NEWS_PAGENUMBER",nextpages.toString());
				sb.append(str2);
				sb.append(str3);
				sb.append(str4);
				sb.append(str5);
			}
			else if(page > 0)
			{
				// A later page with no further rows gets only the previous link, and the next
				// block is left out.
				int nowpage = page - 1;
				StringBuffer nowpages = new StringBuffer();
				nowpages.append(nowpage);
				String str1 = get_XHtmlBody(xhtml,"$NEWS_MOREBEGIN","$NEWS_MOREEND");
				String str2 = get_XHtmlBeforeBody(str1,"$NEWS_PREVPAGEBEGIN");
				String str3 = get_XHtmlBody(str1,"$NEWS_PREVPAGEBEGIN","$NEWS_PREVPAGEEND");
				String str4 = get_XHtmlBody(str1,"$NEWS_NEXTPAGEBEGIN","$NEWS_NEXTPAGEEND");
				String str5 = get_XHtmlAfterBody(str1,"$NEWS_NEXTPAGEEND");
				str3 = fill_XHtmlVariavles(str3,"$NEWS_PREVPAGE",nowpages.toString());
				sb.append(str2);
				sb.append(str3);
				sb.append(str5);
			}
			// On page 0 with no further rows none of the branches runs, so the whole
			// $NEWS_MOREBEGIN block is omitted and only the text after $NEWS_MOREEND follows.
			str = get_XHtmlAfterBody(xhtml,"$NEWS_MOREEND");
			sb.append(str);
		}
		catch(Exception exp)
		{
			// Wrapping hands the failure to doPost's catch, which logs it and redirects to the
			// error page.
			throw new ServletException(exp);
		}
		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b & 'c'" becomes "a&lt;b
	 * &amp; &#39;c&#39;". A null input returns null.
	 */
	private static String escapeHtml(String s)
	{
		if(s == null) return null;
		// Capacity starts at the input length and grows when entities lengthen the text.
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&#39;");  break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}

	public void destroy()
	{
	
	}
  
}
